/*
 * Tracks play time against child-protection limits while one tracked activity is in the
 * foreground. start registers lifecycle callbacks for one activity instance. Resume restarts a
 * two-minute repeating timer, pause adds the elapsed play time to MuMuPrefs and requests the limit
 * page, and destroy resets the user state. Each timer tick adds used time and checks the clock and
 * stored totals, which may open the limit page; upload answers return remaining minutes, which
 * applyScreenTimeInfo turns into a blocking notice or a warning toast. Nothing is counted unless a
 * token, uid, game id, live activity and the child-defend flag are all present, and the timer runs
 * on the main looper.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obbedex.services.activity.ActivityInitializer;
import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.view.ToastUtil;

import java.util.Calendar;
import java.util.Date;

public class ScreenTimeManager {

    /**
     * Contract for the screen-time feature; the shared instance at the bottom is a
     * ScreenTimeControllerImpl.
     */
    public interface ScreenTimeController {
        void start(String gameId, Activity activity);

        void setChildDefendEnabled(boolean enabled);

        void onLogin(MuMuLoginInfo loginInfo);

        void uploadOnlineTime(long onlineTime);

        void reset();

        void checkConsumeLimit(String itemCode, int quantity, ConsumeLimitCallback callback);

        void showScreenTimeNotice(Activity activity, String displayNotice, boolean whiteListNotice);

        void onDestroy();
    }

    /**
     * Receives whether a purchase may go ahead and the reason; disabled child defend and failed
     * checks both report allowed.
     */
    public interface ConsumeLimitCallback {
        void onResult(boolean allowed, String reason);
    }

    private static class ScreenTimeControllerImpl implements ScreenTimeController {

        private String uid;

        private String userToken;

        private boolean childDefendEnabled;

        /**
         * True between resume and pause of the tracked activity; upload answers are applied at
         * once only then, otherwise at the next resume.
         */
        private boolean resumed;

        private String gameId;

        /**
         * Set when a limit page is requested; showTimeLimitPage does nothing until an upload
         * answer or reset clears it.
         */
        private boolean requesting = false;

        private DelayedTaskHandler onlineTimer;

        /**
         * elapsedRealtime at which the current stretch of uncounted play began.
         */
        private long onlineStartTime;

        private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

        /**
         * Minutes left from the last upload answer; Long.MAX_VALUE means no answer yet.
         */
        private long remainMinutes = Long.MAX_VALUE;

        private Activity activity;

        /**
         * Last upload answer, consumed once by applyScreenTimeInfo and then cleared.
         */
        private ScreenTimeResponse screenTimeInfo;

        /**
         * Number of evening warnings already given; shouldWarn compares it per threshold.
         */
        private int warnCount = 0;

        /**
         * Limits the low-time toast to one showing until reset.
         */
        private boolean noticeShown = false;


        @Override
        public void start(String gameId, Activity activity) {
            this.gameId = gameId;
            this.activity = activity;
            this.onlineTimer = new DelayedTaskHandler();

            // Earlier callbacks are unregistered first, so repeated start calls never leave two
            // sets reacting to the same events.
            if (lifecycleCallbacks != null) {
                MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }

            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // If the tracked activity is gone, the resumed one is adopted, so tracking
                    // follows the game to a new activity.
                    if (ScreenTimeControllerImpl.this.activity == null
                            || ScreenTimeControllerImpl.this.activity.isFinishing()) {
                        ScreenTimeControllerImpl.this.activity = activity;
                    }
                    // Class name and hashCode together pick out the tracked instance; events from
                    // other activities are ignored.
                    if (activity.getClass().getName()
                            .equals(ScreenTimeControllerImpl.this.activity.getClass().getName())
                            && activity.hashCode() == ScreenTimeControllerImpl.this.activity.hashCode()) {
                        resumed = true;
                        // Applies any upload answer that arrived while the activity was paused.
                        applyScreenTimeInfo();
                        if (onlineTimer != null && onlineTimer.idle) {
                            // The timer stopped at pause, where the play until then was counted:
                            // time spent in the background is not play time, so counting starts
                            // again here.
                            onlineStartTime = SystemClock.elapsedRealtime();
                            scheduleOnlineTimer();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (ScreenTimeControllerImpl.this.activity == null
                            || ScreenTimeControllerImpl.this.activity.isFinishing()) {
                        ScreenTimeControllerImpl.this.activity = activity;
                    }
                    if (activity.getClass().getName()
                            .equals(ScreenTimeControllerImpl.this.activity.getClass().getName())
                            && activity.hashCode() == ScreenTimeControllerImpl.this.activity.hashCode()) {
                        resumed = false;
                        // If the timer was running, the play since the last tick or resume is
                        // added, then the timer stops, and the limit page is requested with
                        // needUpload set.
                        if (onlineTimer != null) {
                            if (!onlineTimer.idle) {
                                addUsedTime(SystemClock.elapsedRealtime() - onlineStartTime);
                            }
                            onlineTimer.cancelPending();
                        }
                        showTimeLimitPage(true);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Destroying the tracked activity clears user state and destroys the
                    // heartbeat.
                    if (activity.getClass().getName()
                            .equals(ScreenTimeControllerImpl.this.activity.getClass().getName())
                            && activity.hashCode() == ScreenTimeControllerImpl.this.activity.hashCode()) {
                        reset();
                        HeartBeatManager.getInstance().destroy(true);
                    }
                }
            };

            MuMuApiImpl.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        @Override
        public void onDestroy() {
            // Unlike reset, this also detaches the lifecycle callbacks and the activity, so start
            // must run again before anything is counted.
            if (onlineTimer != null) {
                onlineTimer.cancelPending();
            }
            if (lifecycleCallbacks != null) {
                MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks = null;
            }
            this.activity = null;
        }

        @Override
        public void reset() {
            // Clears user and warning state but keeps gameId, the activity, callbacks,
            // screenTimeInfo and remainMinutes; with uid, token and the flag cleared, shouldSkip
            // stays true until onLogin and setChildDefendEnabled.
            if (onlineTimer != null) {
                onlineTimer.cancelPending();
            }
            uid = null;
            userToken = null;
            childDefendEnabled = false;
            warnCount = 0;
            requesting = false;
            noticeShown = false;
        }

        // Warnings at 21:45, 21:50 and 21:55, each shown once
        private boolean shouldWarn(int hour, int minute) {

            // Each threshold fires once per warnCount step, so a late first check catches up one
            // warning per tick: at 21:52 with warnCount 0 it is true, then true again with
            // warnCount 1, then false with 2 until 21:55.
            if(hour != 21){
                return false;
            }

            if(minute >= 45 && warnCount < 1){
                return true;
            }

            if(minute >= 50 && warnCount < 2){
                return true;
            }

            if(minute >= 55 && warnCount < 3){
                return true;
            }

            return false;

        }

        @Override
        public void setChildDefendEnabled(boolean enabled) {
            // Both following calls are no-ops while disabled or logged out, so enabling after
            // login is what starts counting and opens the first page.
            ErrorLogger.debug("user child defend enable? " + enabled);
            childDefendEnabled = enabled;
            showTimeLimitPage(true);
            scheduleOnlineTimer();
        }

        @Override
        public void showScreenTimeNotice(Activity activity, String displayNotice, boolean whiteListNotice) {
            MultiLaunchHelper.launchWarning(activity, displayNotice, whiteListNotice);
        }

        @Override
        public void onLogin(MuMuLoginInfo loginInfo) {
            // Restarts the play clock at login and drops a cached answer that belongs to a
            // different token.
            userToken = loginInfo.getUserToken();
            uid = loginInfo.getUid();
            onlineStartTime = SystemClock.elapsedRealtime();
            if (userToken != null && screenTimeInfo != null && !userToken.equals(screenTimeInfo.getUserToken())) {
                screenTimeInfo = null;
            }
        }

        @Override
        public void uploadOnlineTime(final long onlineTime) {
            // After the server accepts, the reported amount is subtracted from the stored total,
            // floored at 0, so play counted during the request stays for the next upload; 12
            // stored minutes minus 10 reported leaves 2.
            if (shouldSkip()) {
                return;
            }
            MumuApiClient.getInstance().updateScreenTime(userToken, CommonUtils.concatWithTime(uid, gameId),
                    onlineTime, new ActivityResultCallback<ScreenTimeResponse>(activity) {

                        @Override
                        public void onSuccess(ScreenTimeResponse data) {
                            long old = MuMuPrefs.getOnlineTime(gameId, uid);
                            long left = old - onlineTime;
                            if (left < 0) {
                                left = 0;
                            }
                            MuMuPrefs.setOnlineTime(gameId, uid, left);
                            // Remaining time is in minutes; checkRemainTime multiplies it by 60
                            // 000.
                            remainMinutes = data.getScreenTimeInfo().getRemainTime();
                            AnalyticsReporter.reportScreenTimeUpdate(old, remainMinutes);
                            requesting = false;
                            // Tagged with the token so applyScreenTimeInfo ignores it for a
                            // different user.
                            screenTimeInfo = data;
                            screenTimeInfo.setUserToken(userToken);
                            if (resumed) {
                                applyScreenTimeInfo();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            // Clearing requesting lets the next tick or pause request the page
                            // again, and a child-defend-disabled answer also switches counting
                            // off.
                            requesting = false;
                            ErrorLogger.error("upload online time error : " + error + " " + errorCode);
                            if (errorCode == ActivityResultCallback.API_CHILD_DEFEND_DISABLE) {
                                childDefendEnabled = false;
                            }
                        }

                    });
        }

        @Override
        public void checkConsumeLimit(String itemCode, int quantity, final ConsumeLimitCallback callback) {
            // Without child defend every purchase is allowed without a request.
            if (!childDefendEnabled) {
                callback.onResult(true, "");
                return;
            }
            MumuApiClient.getInstance().checkConsumeLimit(userToken, itemCode, quantity,
                    new ActivityResultCallback<ConsumeLimitResponse>(activity) {
                        @Override
                        public void onSuccess(ConsumeLimitResponse data) {
                            String notice = data.getData().getNotice();
                            // An empty notice means allowed; any text is both the refusal and its
                            // reason.
                            boolean allow = TextUtils.isEmpty(notice);
                            callback.onResult(allow, notice);
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            ErrorLogger.error("consume limit check error : " + error + " errCode : " + errorCode);
                            // Failures still allow the purchase; a toast appears only for nonzero
                            // codes, since code 0 marks the generic client-side errors.
                            if (errorCode != 0) {
                                ToastUtil.show(error);
                            }
                            callback.onResult(true, null);
                        }
                    });
        }

        /**
         * Adds milliseconds to the stored total for this game and user.
         */
        private void addUsedTime(long time) {
            if (shouldSkip()) {
                return;
            }
            long old = MuMuPrefs.getOnlineTime(gameId, uid);
            old = old + time;
            MuMuPrefs.setOnlineTime(gameId, uid, old);
        }

        private void checkRemainTime() {
            if (shouldSkip()) {
                return;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int  hour = calendar.get(Calendar.HOUR_OF_DAY);

            if (shouldWarn(hour,calendar.get(Calendar.MINUTE))) {
                showTimeLimitPage(true);
                warnCount++;
                return;
            }

            // Past 21:59 the page is requested on every tick.
            if (hour > 21) {
                showTimeLimitPage(true);
                return;
            }

            long onlineTime = MuMuPrefs.getOnlineTime(gameId, uid);
            // Ten minutes of unreported play requests the page, with upload only from 30 minutes;
            // 12 stored minutes shows it without uploading.
            if (onlineTime >= 10 * 60 * 1000) {
                showTimeLimitPage(onlineTime >= 30 * 60 * 1000);
                return;
            }
            // Long.MAX_VALUE means no answer has come yet, so no limit is known (and multiplying
            // it would overflow to a negative time).
            long remainTime = remainMinutes == Long.MAX_VALUE ? Long.MAX_VALUE : remainMinutes * 60 * 1000;
            // Otherwise the page uploads when server time left minus local unreported time is
            // under ten minutes: 15 minutes (900 000 ms) minus 6 local minutes leaves 540 000,
            // below 600 000.
            if (remainTime - onlineTime < 10 * 60 * 1000 || remainTime < 10 * 60 * 1000) {
                showTimeLimitPage(true);
            }

        }

        /**
         * Acts only on an answer for the current token: 0 or fewer minutes zeroes the stored time,
         * resets and shows the blocking notice, while 15 or fewer shows a ten-second toast once;
         * the answer is dropped either way.
         */
        private void applyScreenTimeInfo() {
            if (screenTimeInfo == null) {
                return;
            }
            if (userToken != null && userToken.equals(screenTimeInfo.getUserToken())) {
                if (screenTimeInfo.getScreenTimeInfo().getRemainTime() <= 0) {
                    MuMuPrefs.setOnlineTime(gameId, uid, 0);
                    reset();
                    AnalyticsReporter.reportScreenTimeLogout();
                    showScreenTimeNotice(activity, screenTimeInfo.getScreenTimeInfo().getNotice(), true);
                } else if (screenTimeInfo.getScreenTimeInfo().getRemainTime()
                        <= 15L && !noticeShown) {
                    DefendWarningToast.showToast(activity, screenTimeInfo.getScreenTimeInfo().getNotice(), 10 * 1000);
                    noticeShown = true;
                }
            }
            screenTimeInfo = null;
        }

        private void showTimeLimitPage(boolean needUpload) {
            // The requesting flag makes this one-shot until an upload answer or reset clears it,
            // so repeated ticks do not stack pages.
            if (shouldSkip() || requesting) {
                return;
            }
            requesting = true;
            long onlineTime = MuMuPrefs.getOnlineTime(gameId, uid);
            ActivityInitializer.showOnlineTimeLimit(activity, onlineTime, needUpload);
        }

        /**
         * Single gate for counting, uploads and page display.
         */
        private boolean shouldSkip() {
            return activity == null || activity.isFinishing() || TextUtils.isEmpty(userToken) || TextUtils.isEmpty(
                    gameId) || TextUtils.isEmpty(uid) || !childDefendEnabled;
        }

        private void scheduleOnlineTimer() {
            // Keeps at most one pending tick: returns while a task is still waiting.
            if (shouldSkip() || onlineTimer == null || !onlineTimer.idle) {
                return;
            }

            ErrorLogger.debug("record online time start......");
            onlineTimer.postTask(new Runnable() {
                @Override
                public void run() {
                    // Guards a start time never set, which would otherwise count all time since
                    // boot.
                    if (onlineStartTime <= 0) {
                        onlineStartTime = SystemClock.elapsedRealtime();
                    }
                    long onlineTime = SystemClock.elapsedRealtime() - onlineStartTime;
                    // Only stretches of at least two minutes are recorded; the start time moves on
                    // regardless, so a shorter stretch is dropped.
                    if (onlineTime >= 2 * 60 * 1000) {
                        ErrorLogger.debug("record online time end ");
                        addUsedTime(onlineTime);
                        checkRemainTime();
                    }
                    onlineStartTime = SystemClock.elapsedRealtime();
                    // The wrapper in postTask marked the timer idle before this runs, so the idle
                    // check passes and the next tick is posted.
                    scheduleOnlineTimer();
                }
            }, 2 * 60 * 1000);

        }

        /**
         * Main-looper handler holding at most one delayed task; idle is true whenever nothing is
         * pending.
         */
        private static class DelayedTaskHandler extends Handler {

            private boolean idle = true;

            private Runnable pendingTask;

            private DelayedTaskHandler() {
                super(Looper.getMainLooper());
            }

            public void cancelPending() {
                if (!idle) {
                    super.removeCallbacks(pendingTask);
                }
                idle = true;
            }

            /**
             * Replaces any earlier task, and the wrapper marks the handler idle before running the
             * task so the task can post again.
             */
            public void postTask(final Runnable task, long delayMillis) {
                idle = false;
                if (pendingTask != null) {
                    super.removeCallbacks(pendingTask);
                }
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        cancelPending();
                        task.run();
                    }
                };
                super.postDelayed(pendingTask, delayMillis);
            }
        }
    }


    /**
     * Shared controller whose state lasts for the whole process.
     */
    public static final ScreenTimeManager.ScreenTimeController instance = new ScreenTimeControllerImpl();

}
