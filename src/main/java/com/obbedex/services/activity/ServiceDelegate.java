/*
 * Base for objects that receive a DelegatingService's lifecycle calls. Only the owning service's
 * hash code is kept, captured in the constructor. Binding returns null unless overridden, and
 * unbinding defaults to calling the service's own onUnbind.
 */
package com.obbedex.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Handles the lifecycle callbacks of a {@link DelegatingService}.
 */
public abstract class ServiceDelegate {

    /**
     * Stores the hash code, not a reference to the service.
     */
    private final int baseServiceHashCode;

    public ServiceDelegate(Service baseService)
    {
        this.baseServiceHashCode = baseService.hashCode();
    }

    public int getBaseServiceHashCode() {
        return this.baseServiceHashCode;
    }

    public IBinder onBind(Intent intent, Service baseService)
    {
        return null;
    }

    public abstract void onCreate(Service baseService);

    public abstract void onDestroy(Service baseService);

    public abstract int onStartCommand(Intent intent, int flags, int startId, Service baseService);

    public boolean onUnbind(Intent intent, Service baseService)
    {
        return baseService.onUnbind(intent);
    }
}
