package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 */
public class AndroidUtils {

    /**
     * Starts the app's launcher activity.
     */
    public static void launchApp(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch);
        }
    }

    public static void configureSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    public static void configureWebView(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
    }
}
