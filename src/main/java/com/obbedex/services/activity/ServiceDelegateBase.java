/*
 * Adds nothing to ServiceDelegate beyond passing the service to its constructor.
 */
package com.obbedex.services.activity;

import android.app.Service;

public abstract class ServiceDelegateBase extends ServiceDelegate
{
    public ServiceDelegateBase(Service baseService)
    {
        super(baseService);
    }
}
