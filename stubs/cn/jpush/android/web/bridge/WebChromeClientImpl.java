package cn.jpush.android.web.bridge;

import android.webkit.WebChromeClient;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * The chrome client of a pushed page, for the bridge interface name and class.
 */
public class WebChromeClientImpl extends WebChromeClient {

    public WebChromeClientImpl(String interfaceName, Class<?> bridge, Object progress, Object title) {
    }
}
