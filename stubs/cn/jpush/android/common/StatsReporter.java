package cn.jpush.android.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * Reports what happened to a message (a code such as 1000 shown, 1006 closed); logged here.
 */
public class StatsReporter {

    public static void report(String messageId, int code, String detail, Context context) {
        Log.i("StatsReporter", "message " + messageId + ": " + code + (detail == null ? "" : " " + detail));
    }
}
