/*
 * Two static helpers that close any Closeable and return at once on null; they differ only in
 * whether a failed close is passed to ErrorLogger.
 */
package com.obbedex.services.external.hex;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    private IoUtils() {
    }

    /**
     * Null-safe close; an IOException is logged and swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Null-safe close that swallows the IOException without logging.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // A failed close here leaves no trace, so the caller cannot tell it happened.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
