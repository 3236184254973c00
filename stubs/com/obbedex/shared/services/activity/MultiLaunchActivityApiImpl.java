/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.activity;

import android.app.Activity;

/**
 * The shared side of MultiLaunchActivity.
 */
public class MultiLaunchActivityApiImpl extends BaseActivityApiImpl {

    public MultiLaunchActivityApiImpl(Activity activity) {
        super(activity);
    }
}
