package cn.jpush.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.jpush.android.data.PushMessage;

/**
 * Stand-in for an internal of the JPush client (the push service is not rebuilt here), named by JPush's
 * own screens cn.jpush.android.ui.PopWinActivity and PushActivity; called members only.
 * A full-screen pushed page: a web view in a frame.
 */
public class FullScreenView extends FrameLayout {
    private WebView mWebView;

    public FullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule(Context context, PushMessage message) {
        mWebView = new WebView(context);
        addView(mWebView);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void showTitleBar() {
    }

    public boolean webviewCanGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public void webviewGoBack() {
        mWebView.goBack();
    }

    public void destory() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    public void pause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void resume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }
}
