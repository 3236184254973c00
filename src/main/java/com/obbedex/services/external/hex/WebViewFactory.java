/*
 * Hands out WebViewEx instances: either one whose interceptRequest sends every request through the
 * shared WebViewManager singleton, or a plain one. It also clears the cookie store that all
 * WebViews in the process share.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.obbedex.services.view.webview.WebViewEx;

/**
 * Makes the WebViews of the full-screen web pages and clears the cookies they share.
 */
public class WebViewFactory {

    public WebViewFactory() {
    }

    /**
     * A WebView that answers requests from the preload cache where it can.
     */
    public WebViewEx create(Context context) {
        return new WebViewEx(context) {
            @Override
            protected WebResourceResponse interceptRequest(String url) {
                // WebViewManager decides for each url. Its answer is returned unchanged, including
                // null.
                return WebViewManager.getInstance().interceptRequest(url);
            }
        };
    }

    /**
     * A plain WebView, used when preloading is switched off.
     */
    public WebViewEx createLegacy(Context context) {
        return new WebViewEx(context);
    }

    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // With a null callback the removal notifies no one. flush then writes the now empty store
        // to persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
