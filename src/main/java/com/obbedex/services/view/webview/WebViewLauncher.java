/*
 * Keeps one hidden WebViewEx in static fields and loads the entry page into it ahead of use.
 * launch posts show onto the main thread after a delay. show creates the view on first use with
 * the application context and skips reloading a URL it already holds. release destroys the view,
 * and setAllowPreload(false) both releases it and blocks later shows until preloading is allowed
 * again.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.WebViewManager;

/**
 * Keeps one hidden, pre-warmed WebViewEx that loads the user center's entry page ahead of its
 * first opening, while the game allows preloading.
 */
public class WebViewLauncher {

    /**
     * Main-looper handler, so the delayed show runs on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean sAllowPreload = true;
    private static WebViewEx sWebView;
    private static String sUrl;

    /**
     * Warms the entry page after delay milliseconds.
     */
    public static void launch(final Activity activity, long delay) {
        if (activity == null) {
            return;
        }
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(activity, null);
            }
        }, delay);
    }

    /**
     * Loads url (the entry page when null) into the hidden WebView, unless it already holds it.
     */
    public static void show(Activity activity, String url) {
        if (!sAllowPreload || activity == null) {
            return;
        }
        if (url == null) {
            url = MuMuPrefs.getEntryUrl();
        }
        // The same URL with a live view is not loaded again; a different URL reuses the existing
        // view.
        if (TextUtils.isEmpty(url) || (sWebView != null && url.equals(sUrl))) {
            return;
        }
        try {
            if (sWebView == null) {
                sWebView = WebViewManager.getInstance().createWebView(activity.getApplicationContext());
            }
            // Set before loadUrl, so a load that throws still counts as held and the same URL is
            // not retried.
            sUrl = url;
            sWebView.loadUrl(url);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public static void release() {
        if (sWebView != null) {
            WebViewRecycler.destroy(sWebView);
            sWebView = null;
            sUrl = null;
        }
    }

    public static void setAllowPreload(boolean allow) {
        sAllowPreload = allow;
        if (!allow) {
            release();
        }
    }

    public static void clearCache() {
        if (sWebView != null) {
            // The cache is cleared before release, since release drops the only reference.
            sWebView.clearCache(true);
        }
        release();
    }
}
