/*
 * Shows a web page inside a full-screen LinearLayout laid over FamilyFarm's content.
 * initializeWebView must run first to create and attach the layout. displayWebView then posts a
 * UI-thread task that adds a WebView at the given margins and size plus a large spinner, loads the
 * URL and hides the spinner once the page finishes. removeWebView clears the layout and destroys
 * the WebView; m_webLayout, m_webView and progressbar are shared across these calls.
 */
package com.obterex.familyfarm;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WebViewHandler {
    private LinearLayout m_webLayout = null;
    private WebView m_webView = null;

    protected ProgressBar progressbar;
    public void instantiate()
    {
        initializeWebView();
    }

    public void  initializeWebView()
    {
        // Each call attaches a new layout on top of the content and replaces the m_webLayout
        // reference; addContentView has to run on the UI thread.
        m_webLayout = new LinearLayout(FamilyFarm.sharedInstance());
        FamilyFarm act = FamilyFarm.sharedInstance();
        act.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Each call creates a fresh WebView and spinner and points m_webView at the new one; earlier
     * views stay in the layout until removeWebView.
     */
    public void displayWebView(final String p_url, final int x, final int y, final int width, final int height) {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_webView = new WebView(FamilyFarm.sharedInstance());
                m_webLayout.addView(m_webView);

                // addView on a LinearLayout gives the child default LinearLayout.LayoutParams, so
                // this cast and the field writes are valid; x and y become left and top margins in
                // pixels.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;
                params.width = width;
                params.height = height;
                m_webView.setLayoutParams(params);
                System.out.println("casey:: value of x:" + params.leftMargin);
                System.out.println("casey:: value of y:" + params.topMargin);
                System.out.println("casey:: value of width:" + params.width);
                System.out.println("casey:: value of height:" + params.height);
                m_webView.setBackgroundColor(android.graphics.Color.WHITE);
                // Turns off both HTTP and app caching, so each load fetches fresh content, and
                // enables JavaScript for the page.
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setAppCacheEnabled(false);
                m_webView.getSettings().setJavaScriptEnabled(true);
                Log.d("", "casey:: in open webview 1");
                progressbar = new ProgressBar(FamilyFarm.sharedInstance().getBaseContext(), null, android.R.attr.progressBarStyleLarge);
                LinearLayout.LayoutParams params_progressBar = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params_progressBar.gravity = Gravity.CENTER_HORIZONTAL;
                params_progressBar.gravity = Gravity.CENTER_VERTICAL;
                params_progressBar.leftMargin = -height;
                progressbar.setLayoutParams(params_progressBar);
                progressbar.setVisibility(View.VISIBLE);
                m_webLayout.addView(progressbar);
                // Runs on the UI thread as loadUrl requires; updateURL called on its own must also
                // be on that thread and after m_webView exists.
                updateURL(p_url);

                m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d("", "casey:: in open webview 2");
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d("", "casey:: in webview dissmiss");

                        super.onPageFinished(view, url);
                        progressbar.clearAnimation();
                        // GONE, unlike INVISIBLE, also frees the spinner's space in the layout.
                        progressbar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    public void updateURL(final String p_url) {

        Log.d("", "casey:: in open webview 3");
        m_webView.loadUrl(p_url);

    }

    /**
     * Does nothing if no WebView was ever shown; removeAllViews also drops every spinner, and only
     * the latest WebView is destroyed.
     */
    public void removeWebView() {
        if (m_webView != null) {
            FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_webLayout.removeAllViews();
                    m_webView.destroy();

                }
            });
        }
    }
}
