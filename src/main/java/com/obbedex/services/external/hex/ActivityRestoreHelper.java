/*
 * Marks one chosen activity in its saved-instance-state bundle and, when an activity is later
 * created from a bundle carrying that mark, calls a callback on it after a short delay.
 * attachActivity stores the callback and the activity's hash, then registers lifecycle callbacks
 * on the Application. The save hook writes the flag only for the activity whose hash matches, and
 * the create hook starts a 600 ms timer whose finish runs the callback. detachActivity unregisters
 * the lifecycle callbacks.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;

public class ActivityRestoreHelper {
    private RestoreCallback restoreCallback;
    /**
     * Stays 0 until attachActivity or detachActivity records a hash; saveRestoreFlag compares
     * against it.
     */
    private int savedActivityHash = 0;
    private final String restoreKey;

    public interface RestoreCallback {
        void onRestore(Activity activity);
    }

    public ActivityRestoreHelper(String stateKey) {
        // The prefix plus stateKey makes the bundle key per helper, so helpers built with
        // different keys never read each other's flag.
        this.restoreKey = "NEED_RESTORE_" + stateKey;
    }

    private void restoreIfNeeded(final Activity activity, Bundle savedState) {
        // A fresh launch has a null bundle, and a bundle not written under this key has no flag,
        // so neither case starts the timer.
        if (savedState == null || !savedState.getBoolean(restoreKey, false)) {
            return;
        }

        // Runs for 600 ms with 200 ms ticks; the ticks are ignored and only onFinish acts, which
        // gives the recreated activity time before the callback.
        CountDownTimer restoreTimer = new CountDownTimer(600L, 200L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // restoreCallback is read when the timer finishes, so the callback most recently
                // passed to attachActivity is the one used; a finishing activity or a null
                // callback skips the call.
                if (!activity.isFinishing() && restoreCallback != null) {
                    restoreCallback.onRestore(activity);
                }
            }
        };
        restoreTimer.start();
    }

    private void saveRestoreFlag(Activity activity, Bundle outState) {
        // Bundles of any other activity are left untouched, so only the tracked activity's
        // recreation can trigger a restore.
        if (savedActivityHash == activity.hashCode()) {
            outState.putBoolean(restoreKey, true);
        }
    }

    /**
     * Registered on the Application, so it receives events for every activity, not only the
     * attached one.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    restoreIfNeeded(activity, savedInstanceState);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    saveRestoreFlag(activity, outState);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    public void detachActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        savedActivityHash = activity.hashCode();
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void attachActivity(Activity activity, RestoreCallback callback) {
        // Stored before the null check, so attachActivity(null, cb) still replaces or clears the
        // callback without registering anything.
        restoreCallback = callback;
        if (activity == null) {
            return;
        }
        savedActivityHash = activity.hashCode();
        Application app = activity.getApplication();
        // Unregistering first keeps repeated attach calls from registering the same listener
        // twice, which would flag and restore twice.
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
