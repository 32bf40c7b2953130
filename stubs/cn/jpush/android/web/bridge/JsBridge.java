package cn.jpush.android.web.bridge;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * Holds the helper of the page that shows.
 */
public class JsBridge {
    private static WebViewHelper sHelper;

    public static void setWebViewHelper(WebViewHelper helper) {
        sHelper = helper;
    }
}
