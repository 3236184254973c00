/*
 * Shows a URL in a dialog whose content is a WebView with JavaScript enabled. The WebView fills a
 * centred, transparent LinearLayout. The WebView is created and starts loading inside
 * createContentView. http and https links stay in the WebView; any other scheme is sent out as a
 * VIEW intent.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebDialogContent extends BaseSizedDialog {
    private WebView webView;
    private String url;

    @Override
    protected int getDialogHeight() {
        return 1;
    }

    @Override
    protected int getDialogWidth() {
        return 1;
    }

    public WebDialogContent(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    private void createWebView() {
        this.webView = new WebView(this.activity);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                SdkLog.info("shouldOverrideUrlLoading :" + url);
                // Non-web schemes are handed to the system.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView load http and https pages itself.
                    return false;
                }
                // With no app for the scheme the link is dropped.
                try {
                    WebDialogContent.this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ErrorLogger.logException(e);
                }
                // Returning true keeps the WebView from navigating to the non-web URL, whether or
                // not an app took it.
                return true;
            }
        });
        this.webView.loadUrl(this.url);
    }

    @Override
    protected View createContentView() {
        createWebView();
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundColor(0);
        // -1 is MATCH_PARENT for both sizes, so the page fills the layout; colour 0 makes the
        // background fully transparent.
        linearLayout.addView(this.webView, new LinearLayout.LayoutParams(-1, -1));
        return linearLayout;
    }

    @Override
    protected Dialog createDialog() {
        // The dialog theme is looked up by its style name.
        return new Dialog(this.activity, getResourceId("UniSDKMatrixSDK_QrDialog", "style"));
    }
}
