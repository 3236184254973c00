/*
 * Singleton timer for page loads. startTrace records the elapsed-realtime clock, and each trace
 * logs the stage, its detail and the difference from that mark through ErrorLogger.debug. Both
 * methods lock the instance, so a trace never sees a half-set start.
 */
package com.obbedex.services.external.hex;

import android.os.SystemClock;

/**
 * Page-load timing for the web pages: startTrace marks the start, each trace logs the stage, its
 * detail and the milliseconds since that mark.
 */
public class Tracker {
    private static final Tracker INSTANCE = new Tracker();
    private long mStartTime;
    private boolean mStarted;

    private Tracker() {
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startTrace() {
        // Uses elapsedRealtime, which ignores wall clock changes; calling startTrace again
        // restarts the measure for the traces that follow.
        mStartTime = SystemClock.elapsedRealtime();
        mStarted = true;
    }

    /**
     * Before any startTrace the elapsed time is reported as -1.
     */
    public synchronized void trace(String stage, String detail) {
        long elapsed = mStarted ? SystemClock.elapsedRealtime() - mStartTime : -1;
        ErrorLogger.debug("Tracker", stage, detail, elapsed + "ms");
    }
}
