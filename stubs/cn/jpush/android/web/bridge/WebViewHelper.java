package cn.jpush.android.web.bridge;

import android.content.Context;

import cn.jpush.android.data.PushMessage;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * The object a pushed page's script talks to.
 */
public class WebViewHelper {

    public WebViewHelper(Context context, PushMessage message) {
    }
}
