package com.obbedex.services.bridge;

/**
 * A proxy that can hand its calls to the shared library.
 */
public interface MuMuSharedProxy {
    /**
     * True when calls should go to the shared side.
     */
    boolean enableSharedLibrary();
}
