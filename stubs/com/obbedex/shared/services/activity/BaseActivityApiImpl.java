/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The shared side of an SDK activity. Not installed here: every lifecycle call throws, which makes
 * a proxy that calls anyway fall back to its local callback.
 */
public class BaseActivityApiImpl {
    static final String NOT_INSTALLED = "shared MuMu service library is not installed";

    protected final Activity mActivity;

    public BaseActivityApiImpl(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState, Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onDestroy(Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onNewIntent(Intent intent, Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onPause(Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onResume(Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onStart(Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onStop(Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onSaveInstanceState(Bundle outState, Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onLowMemory(Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public boolean onBackPressed(Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }

    public boolean finish(Activity activity) {
        throw new IllegalStateException(NOT_INSTALLED);
    }
}
