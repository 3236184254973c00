/*
 * Routes the SDK's diagnostic output to android.util.Log behind one process-wide switch. Every
 * public method, whatever its name, only picks a priority (DEBUG, VERBOSE, INFO, WARN or ERROR)
 * and hands its arguments to write, which checks the switch and builds the line.
 */
package com.obbedex.services.external.hex;

import android.util.Log;

/**
 * The SDK's log. Off until setEnabled(true); then each call joins its arguments with spaces and
 * writes them to android.util.Log under one tag, a Throwable with its stack trace.
 */
public class ErrorLogger {

    private static final String TAG = "MuMuSDK";

    /**
     * Volatile, so a change made by setEnabled on one thread is seen by logging calls on any other
     * thread without locking.
     */
    private static volatile boolean sEnabled = false;

    protected ErrorLogger() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void log(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void verbose(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, args);
    }

    public static void logInfo(Object... args) {
        write(Log.INFO, args);
    }

    public static void logWithTag(Object... args) {
        write(Log.INFO, args);
    }

    public static void warn(Object... args) {
        write(Log.WARN, args);
    }

    public static void logWarning(Object... args) {
        write(Log.WARN, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    public static void logError(Object... args) {
        write(Log.ERROR, args);
    }

    /**
     * Wraps the Throwable in a one-element array so write renders its full stack trace; report
     * does the same.
     */
    public static void logException(Throwable t) {
        write(Log.ERROR, new Object[]{t});
    }

    public static void report(Throwable t) {
        write(Log.ERROR, new Object[]{t});
    }

    private static void write(int priority, Object[] args) {
        if (!sEnabled || args == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // The space goes in only once the builder holds text, so {"a", 3, null} gives "a 3
            // null", while a first argument that renders as "" adds no separator.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        Log.println(priority, TAG, sb.toString());
    }
}
