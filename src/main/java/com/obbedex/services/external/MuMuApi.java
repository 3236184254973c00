/*
 * Hands out the SDK's single MuMuApiInterface. The private constructor and the holder class keep
 * it to one instance.
 */
package com.obbedex.services.external;

import com.obbedex.services.bridge.MuMuApiProxy;
import com.obbedex.services.core.MuMuApiImpl;

/**
 * The game's entry point. The one instance is the proxy around the local implementation, so every
 * call may go to the shared library when that is enabled.
 */
public class MuMuApi {

    private MuMuApi() {
    }

    public static MuMuApiInterface getInstance() {
        return MuMuApiInstance.instance;
    }

    private static class MuMuApiInstance {
        /**
         * The JVM runs this initializer once, at the first getInstance, so every caller shares the
         * same proxy.
         */
        private static final MuMuApiInterface instance = new MuMuApiProxy(MuMuApiImpl.getInstance());
    }
}
