/*
 * Forwards each Service lifecycle callback to a ServiceDelegate supplied by the subclass, passing
 * itself as the service argument. The delegate is built in the constructor, so createDelegate runs
 * before the subclass's field initializers and before onCreate.
 */
package com.obbedex.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that forwards its lifecycle callbacks to a {@link ServiceDelegate}.
 */
public abstract class DelegatingService extends Service {
    protected final ServiceDelegate delegate;

    public DelegatingService() {
        delegate = createDelegate();
    }

    public abstract ServiceDelegate createDelegate();

    @Override
    public IBinder onBind(Intent intent) {
        return this.delegate.onBind(intent, this);
    }

    @Override
    public void onCreate() {
        // The platform onCreate and onDestroy run before the delegate's handlers.
        super.onCreate();
        this.delegate.onCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.delegate.onDestroy(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The delegate's return value is the restart mode reported to the system.
        return this.delegate.onStartCommand(intent, flags, startId, this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return this.delegate.onUnbind(intent, this);
    }
}
