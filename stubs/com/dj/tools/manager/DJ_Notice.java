/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The aggregator's notice page: a full-screen web view showing the "url" extra.
 */
public class DJ_Notice extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent() == null ? null : getIntent().getStringExtra("url");
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }
}
