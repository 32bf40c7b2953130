package cn.jpush.android.ui;

import android.webkit.WebViewClient;

import cn.jpush.android.data.PushMessage;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * The web view client of a pushed page.
 */
public class WebViewClientImpl extends WebViewClient {

    public WebViewClientImpl(PushMessage message) {
    }
}
