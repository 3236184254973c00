/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.sensor;

/**
 * The shared library's tracker. It keeps the interceptor the app installs; with the library not
 * installed nothing on the shared side ever tracks through it.
 */
public class SensorTrackApiImpl {
    private volatile SensorTrackInterface mInterceptor;

    private SensorTrackApiImpl() {
    }

    public static SensorTrackApiImpl getInstance() {
        return Holder.instance;
    }

    public void setSensorTrackInterceptor(SensorTrackInterface interceptor) {
        mInterceptor = interceptor;
    }

    private static class Holder {
        private static final SensorTrackApiImpl instance = new SensorTrackApiImpl();
    }
}
