/*
 * Turns the asynchronous verify page into a blocking call. load registers a Pending under LOCK,
 * launches the page and waits on its latch; onVerify fills the result and releases the latch. Only
 * the latest Pending is kept in sPending, so each answer goes to the most recent load.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.external.hex.ErrorLogger;

import java.util.concurrent.CountDownLatch;

/**
 * Opens the web verify page (MultiLaunchActivity type 1, WebVerifyFragment) and blocks the calling
 * background thread until the page answers through MuMuApiCallbackHandler.onVerify, which hands
 * the answer on to {@link #onVerify(boolean, String)}.
 */
public class WebViewLoader {

    private static final Object LOCK = new Object();
    private static Pending sPending;

    private static class Pending {
        /**
         * A count of one, released exactly once: either by onVerify or by a newer load replacing
         * this one.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Starts empty, so a waiter released by replacement returns "".
         */
        String result = "";
    }

    /**
     * Returns the JSON the page sent, or "" when the url is empty, the page was closed, or the
     * caller is the main thread (blocking it would keep the page from ever answering).
     */
    public static String load(Activity activity, String url, boolean cancelable) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return "";
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ErrorLogger.warn("WebViewLoader.load called on the main thread");
            return "";
        }
        Pending pending = new Pending();
        synchronized (LOCK) {
            // Only one verify page is up at a time: an earlier waiter counts as cancelled.
            if (sPending != null) {
                sPending.latch.countDown();
            }
            sPending = pending;
        }
        MultiLaunchHelper.launchWebVerify(activity, url, cancelable);
        try {
            // Waits with no timeout; only onVerify, a newer load or an interrupt ends the wait.
            pending.latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            ErrorLogger.logException(e);
            return "";
        }
        synchronized (LOCK) {
            // Read under LOCK because onVerify wrote it on another thread.
            return pending.result == null ? "" : pending.result;
        }
    }

    /**
     * The verify page's answer: ok with its JSON, or not ok (closed). Releases the waiting load.
     */
    public static void onVerify(boolean ok, String json) {
        synchronized (LOCK) {
            if (sPending == null) {
                return;
            }
            // A not-ok answer or null JSON gives "". Clearing sPending afterwards makes a repeated
            // answer a no-op.
            sPending.result = ok && json != null ? json : "";
            sPending.latch.countDown();
            sPending = null;
        }
    }
}
