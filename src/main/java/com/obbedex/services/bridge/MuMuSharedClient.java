/*
 * One volatile flag that the proxies read on every call; volatile makes a write on one thread
 * visible to later reads on others without locking.
 */
package com.obbedex.services.bridge;

/**
 * Process-wide switch for the shared library, set before each init from the shared side's own
 * answer. Off until then.
 */
public class MuMuSharedClient {
    private static volatile boolean sEnableSharedLibrary = false;

    private MuMuSharedClient() {
    }

    public static boolean isEnableSharedLibrary() {
        return sEnableSharedLibrary;
    }

    public static void setEnableSharedLibraryInner(boolean enable) {
        sEnableSharedLibrary = enable;
    }
}
