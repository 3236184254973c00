/*
 * Keeps a running total of unreported milliseconds per role. Lifecycle callbacks for the one
 * tracked activity open and close foreground spans. report folds the open span into the total and
 * sends whole seconds. A main-looper handler runs report again every interval while a role is set.
 * updateRole starts a new count for a new role, and reset and stop end it. stop also unregisters
 * the callbacks and sets mStopped, so later updateRole calls are ignored. Every method that
 * touches the counters is synchronized on the instance.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Counts how long the current role has the game activity in the foreground and reports it as the
 * "role_online_time" event (whole seconds): every upload interval (MuMuPrefs.getUploadInterval,
 * seconds, from the service config; 0 means no periodic report), when the role changes, on reset
 * (logout) and on stop (kill).
 */
public class OnlineCounter {
    private static final String TAG = "OnlineCounter";
    private final String mAppId;
    /**
     * Held weakly so the counter does not keep the activity alive; once it is collected, get()
     * returns null and no callback matches.
     */
    private final WeakReference<Activity> mActivityRef;
    private final Application mApplication;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

    private String mAccountId;
    private String mRoleId;
    private String mRoleName;
    private String mLevel;
    private String mServer;
    private String mServerName;

    /**
     * Foreground time not yet reported, in ms, up to mForegroundSince.
     */
    private long mPendingMs;
    /**
     * Counting starts at construction, treating the activity as already in the foreground.
     */
    private boolean mForeground = true;
    private long mForegroundSince = SystemClock.elapsedRealtime();
    private boolean mStopped;

    /**
     * Reports and then schedules itself again, so it repeats every interval until removeCallbacks
     * drops it.
     */
    private final Runnable mUploadRunnable = new Runnable() {
        @Override
        public void run() {
            report();
            schedule();
        }
    };

    public OnlineCounter(Activity activity, String appId) {
        mAppId = appId;
        mActivityRef = new WeakReference<Activity>(activity);
        mApplication = activity.getApplication();
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // Only the activity passed to the constructor counts; resume and pause of other
                // activities are ignored.
                if (a == mActivityRef.get()) {
                    onForeground(true);
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == mActivityRef.get()) {
                    onForeground(false);
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Destroy also closes the span; after a pause this is a repeat, and onForeground
                // ignores it.
                if (a == mActivityRef.get()) {
                    onForeground(false);
                }
            }
        };
        if (mApplication != null) {
            mApplication.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
    }

    private synchronized void onForeground(boolean foreground) {
        // Repeated states are ignored, so a span is never added twice.
        if (foreground == mForeground) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (mForeground) {
            // Example: in the foreground since 10000 and paused at 25500, this adds 15500 ms.
            mPendingMs += now - mForegroundSince;
        }
        mForeground = foreground;
        mForegroundSince = now;
    }

    /**
     * A different account, role or server first reports the previous role's time and starts a new
     * count; the same role only takes the new names and level.
     */
    public synchronized void updateRole(String accountId, String roleId, String roleName, String level,
                                        String server, String serverName) {
        if (mStopped) {
            return;
        }
        // Requires a current role, so the first call after construction or reset is never the same
        // role. Two null account ids count as equal.
        boolean sameRole = mRoleId != null && equal(mAccountId, accountId) && equal(mRoleId, roleId)
                && equal(mServer, server);
        if (!sameRole) {
            // report reads the old role fields, so it must run before they are overwritten.
            // Zeroing then drops the previous role's sub-second remainder.
            report();
            mPendingMs = 0;
            mForegroundSince = SystemClock.elapsedRealtime();
        }
        mAccountId = accountId;
        mRoleId = roleId;
        mRoleName = roleName;
        mLevel = level;
        mServer = server;
        mServerName = serverName;
        if (!sameRole) {
            // Same-role updates skip this, so they do not push back the next periodic report.
            schedule();
        }
    }

    /**
     * Logout: reports the pending time and forgets the role.
     */
    public synchronized void reset() {
        report();
        // mStopped stays false, so a later updateRole starts counting again.
        mHandler.removeCallbacks(mUploadRunnable);
        clearRole();
    }

    /**
     * Kill: reports the pending time and stops counting for good.
     */
    public synchronized void stop() {
        report();
        mHandler.removeCallbacks(mUploadRunnable);
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        clearRole();
        // Set last so that the report above, which ignores mStopped, still sends the final time.
        mStopped = true;
    }

    private void clearRole() {
        mAccountId = null;
        mRoleId = null;
        mRoleName = null;
        mLevel = null;
        mServer = null;
        mServerName = null;
        // Also drops the sub-second remainder that report leaves behind.
        mPendingMs = 0;
    }

    private synchronized void schedule() {
        mHandler.removeCallbacks(mUploadRunnable);
        // Removing first keeps at most one upload pending.
        if (mStopped || mRoleId == null) {
            return;
        }
        long intervalSeconds = MuMuPrefs.getUploadInterval(mAppId);
        if (intervalSeconds > 0) {
            // Example: an interval of 300 s posts the runnable after 300000 ms.
            mHandler.postDelayed(mUploadRunnable, intervalSeconds * 1000L);
        }
    }

    /**
     * Reports the whole seconds counted so far for the current role and keeps the rest.
     */
    private synchronized void report() {
        // Without a role nothing is sent, and updateRole zeroes whatever has built up.
        if (mRoleId == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (mForeground) {
            mPendingMs += now - mForegroundSince;
            mForegroundSince = now;
        }
        // Example: 7450 ms pending sends 7 s and keeps 450 ms for the next report.
        long seconds = mPendingMs / 1000L;
        if (seconds <= 0) {
            return;
        }
        mPendingMs -= seconds * 1000L;
        ErrorLogger.log(TAG, "report", mRoleId, seconds);
        GameEventReporter.reportRoleOnlineTime(mAccountId, mRoleId, mRoleName, mLevel, mServer,
                mServerName, seconds);
    }

    private static boolean equal(String a, String b) {
        // Null-safe equality.
        return a == null ? b == null : a.equals(b);
    }
}
