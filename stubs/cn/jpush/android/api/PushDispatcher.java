package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.data.PushMessage;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * Hands a message that is not a web page to the push client, which logs it.
 */
public class PushDispatcher {

    public static void dispatch(Context context, PushMessage message, int from) {
        Log.i("PushDispatcher", "message " + message.messageId + " of type " + message.type + " from " + from);
    }
}
