/*
 * Mirrors the activity proxy for services. Each lifecycle call tries the shared implementation
 * when enableSharedLibrary allows it, prints any Throwable, and then runs the same call on the
 * local delegate. Calls that return a value pass on the answer of whichever side completed.
 */
package com.obbedex.services.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obbedex.services.activity.ServiceDelegate;
import com.obbedex.shared.services.activity.BaseServiceApiImpl;

/**
 * Service delegate that runs each lifecycle call on the shared implementation when the shared
 * library is enabled, and on the local delegate otherwise or when the shared call throws. It is
 * built before the service has a Context, so the shared implementation is made in the
 * constructor from the service object alone.
 */
public abstract class BaseServiceApiProxy extends ServiceDelegate implements MuMuSharedProxy {
    /**
     * Used without a null check on every fallback, so the constructor argument must be non-null.
     */
    private final ServiceDelegate mLocalDelegate;
    /**
     * Null when the subclass could not build the shared implementation.
     */
    private final BaseServiceApiImpl mShareServiceApi;

    public BaseServiceApiProxy(Service service, ServiceDelegate serviceDelegate) {
        super(service);
        mLocalDelegate = serviceDelegate;
        // Runs inside this constructor before subclass fields are assigned, so an implementation
        // can use only the service argument; a null result keeps every call local.
        mShareServiceApi = createBaseServiceApiImpl(service);
    }

    public abstract BaseServiceApiImpl createBaseServiceApiImpl(Service service);

    @Override
    public boolean enableSharedLibrary() {
        return MuMuSharedClient.isEnableSharedLibrary() && mShareServiceApi != null;
    }

    @Override
    public IBinder onBind(Intent intent, Service baseService) {
        if (enableSharedLibrary()) {
            try {
                // A binder from the shared side is returned as is; on a throw, the local delegate
                // supplies the binder instead.
                return mShareServiceApi.onBind(intent, baseService);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mLocalDelegate.onBind(intent, baseService);
    }

    @Override
    public void onCreate(Service baseService) {
        // The switch is read per call, so onCreate and onDestroy can reach different sides if it
        // changes in between.
        if (enableSharedLibrary()) {
            try {
                mShareServiceApi.onCreate(baseService);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalDelegate.onCreate(baseService);
    }

    @Override
    public void onDestroy(Service baseService) {
        if (enableSharedLibrary()) {
            try {
                mShareServiceApi.onDestroy(baseService);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalDelegate.onDestroy(baseService);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId, Service baseService) {
        if (enableSharedLibrary()) {
            try {
                // The restart mode Android receives comes from whichever side completed, so it is
                // the local delegate's value when the shared call throws.
                return mShareServiceApi.onStartCommand(intent, flags, startId, baseService);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mLocalDelegate.onStartCommand(intent, flags, startId, baseService);
    }

    @Override
    public boolean onUnbind(Intent intent, Service baseService) {
        if (enableSharedLibrary()) {
            try {
                return mShareServiceApi.onUnbind(intent, baseService);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mLocalDelegate.onUnbind(intent, baseService);
    }
}
