/*
 * Lazy singleton that passes a WebBridge to a new SensorTrackApiProxy as its track interceptor.
 * The nested Holder class is loaded only on the first getInstance, which creates the instance once
 * without explicit locking.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.bridge.SensorTrackApiProxy;

/**
 * Hands the app's tracking bridge to the shared library once the shared side is initialized, so
 * events the shared side tracks reach the app's analytics.
 */
public class SharedServiceRegistry {

    private SharedServiceRegistry() {
    }

    public static SharedServiceRegistry getInstance() {
        return Holder.instance;
    }

    /**
     * Each call makes a fresh proxy and sets the interceptor through it.
     */
    public void register(WebBridge bridge) {
        new SensorTrackApiProxy().setSensorTrackInterceptor(bridge);
    }

    private static class Holder {
        private static final SharedServiceRegistry instance = new SharedServiceRegistry();
    }
}
