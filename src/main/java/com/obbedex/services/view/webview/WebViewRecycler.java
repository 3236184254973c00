/*
 * Detaches a WebViewEx from its parent ViewGroup; destroy also stops loading, resets the delegate
 * to the no-op callback and destroys the view. Both methods accept null.
 */
package com.obbedex.services.view.webview;

import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Takes a WebViewEx off its page: release keeps it alive for the lifecycle stack to hand out
 * again, destroy ends it.
 */
public class WebViewRecycler {

    public static void release(WebViewEx webView) {
        detach(webView);
    }

    public static void destroy(WebViewEx webView) {
        if (webView == null) {
            return;
        }
        detach(webView);
        webView.stopLoading();
        // Resetting the delegate keeps late events from reaching the old page's callback.
        webView.setDelegate(null);
        webView.destroy();
    }

    private static void detach(WebViewEx webView) {
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
    }
}
