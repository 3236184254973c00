/*
 * Turns on cookie acceptance once. The flag is set only after success, so a failing call is
 * retried on the next prepare; a null activity is a no-op.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.webkit.CookieManager;

import com.obbedex.services.external.hex.ErrorLogger;

/**
 * One-time WebView setup before a page's WebViewEx is inflated: cookies accepted.
 */
public class WebViewSetup {

    private static boolean sPrepared;

    public static void prepare(Activity activity) {
        if (sPrepared || activity == null) {
            return;
        }
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            sPrepared = true;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
