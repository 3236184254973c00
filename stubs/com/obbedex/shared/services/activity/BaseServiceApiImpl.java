/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The shared side of an SDK service. Not installed here: every lifecycle call throws, which makes
 * a proxy that calls anyway fall back to its local delegate.
 */
public class BaseServiceApiImpl {

    protected final Service mService;

    public BaseServiceApiImpl(Service service) {
        mService = service;
    }

    public IBinder onBind(Intent intent, Service baseService) {
        throw new IllegalStateException(BaseActivityApiImpl.NOT_INSTALLED);
    }

    public void onCreate(Service baseService) {
        throw new IllegalStateException(BaseActivityApiImpl.NOT_INSTALLED);
    }

    public void onDestroy(Service baseService) {
        throw new IllegalStateException(BaseActivityApiImpl.NOT_INSTALLED);
    }

    public int onStartCommand(Intent intent, int flags, int startId, Service baseService) {
        throw new IllegalStateException(BaseActivityApiImpl.NOT_INSTALLED);
    }

    public boolean onUnbind(Intent intent, Service baseService) {
        throw new IllegalStateException(BaseActivityApiImpl.NOT_INSTALLED);
    }
}
