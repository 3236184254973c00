/*
 * Each override follows one pattern: check enableSharedLibrary, try the shared call and return its
 * result, and on any Throwable print it and run the same call on the local callback. The subclass
 * supplies the shared implementation once, at construction. The switch is read on every call, so
 * each lifecycle step chooses its side at that moment rather than once per activity.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.activity.ActivityApiCallback;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;

/**
 * Activity callback that runs each lifecycle call on the shared implementation when the shared
 * library is enabled, and on the local callback otherwise or when the shared call throws.
 */
public abstract class BaseActivityApiProxy extends ActivityApiCallback implements MuMuSharedProxy {
    /**
     * Receives every call the shared side does not complete; it is used without a null check, so
     * the constructor argument must be non-null.
     */
    private final ActivityApiCallback mLocalCallback;
    /**
     * Null when the subclass could not build the shared implementation.
     */
    private final BaseActivityApiImpl mShareActivityApi;

    public BaseActivityApiProxy(Activity activity, ActivityApiCallback activityCallback) {
        super(activity);
        mLocalCallback = activityCallback;
        // Called from this constructor before any subclass field is assigned, so an implementation
        // can rely only on the activity argument; returning null keeps this proxy local for its
        // whole life.
        mShareActivityApi = createBaseActivityApiImpl(activity);
    }

    public abstract BaseActivityApiImpl createBaseActivityApiImpl(Activity activity);

    @Override
    public boolean enableSharedLibrary() {
        // Both conditions are needed: the global switch can be on while this proxy has no shared
        // object, and the null check keeps the calls below from dereferencing null.
        return MuMuSharedClient.isEnableSharedLibrary() && mShareActivityApi != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                // If the shared call throws partway, the local callback still runs, so both sides
                // may have acted on the same onCreate.
                mShareActivityApi.onCreate(savedInstanceState, activity);
                return;
            } catch (Throwable e) {
                // Catches Throwable, not only Exception, so Errors such as a linkage failure on
                // the shared side also fall back to the local callback.
                e.printStackTrace();
            }
        }
        mLocalCallback.onCreate(savedInstanceState, activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onDestroy(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // An onCreate and its matching onDestroy can land on different sides if the switch changed
        // between them.
        mLocalCallback.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onNewIntent(intent, activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onNewIntent(intent, activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onPause(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onResume(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onStart(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onStop(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onStop(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onSaveInstanceState(outState, activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onSaveInstanceState(outState, activity);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onRestoreInstanceState(savedInstanceState, activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onRestoreInstanceState(savedInstanceState, activity);
    }

    @Override
    public void onLowMemory(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onLowMemory(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onLowMemory(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareActivityApi.onActivityResult(requestCode, resultCode, data, activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mLocalCallback.onActivityResult(requestCode, resultCode, data, activity);
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                // The answer comes from whichever side completed; a throw falls through to the
                // local callback's answer.
                return mShareActivityApi.onBackPressed(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mLocalCallback.onBackPressed(activity);
    }

    @Override
    public boolean finish(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                return mShareActivityApi.finish(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mLocalCallback.finish(activity);
    }
}
