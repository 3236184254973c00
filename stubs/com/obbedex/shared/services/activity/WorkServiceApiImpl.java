/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.activity;

import android.app.Service;

/**
 * The shared side of the SDK's work service.
 */
public class WorkServiceApiImpl extends BaseServiceApiImpl {

    public WorkServiceApiImpl(Service service) {
        super(service);
    }
}
