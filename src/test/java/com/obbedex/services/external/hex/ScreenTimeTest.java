/*
 * Exercises ScreenTimeManager's protection for minors against the server's answers. signIn starts
 * from TestEnv.newProcess, creates a player, marks them as a minor with a daily allowance in
 * minutes and an order cap (or leaves them an adult) and waits until the first answer has been
 * handled. Tests then resume and pause the game activity, move the main looper's clock, and read
 * back the tracked analytics events, the warning intents started, the DefendWarningToast windows
 * and the played time the server recorded. waitForState reads the manager's private boolean flags
 * by reflection, so a test ends only when no request is left running.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.standin.SdkServer;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Minors' play-time and purchase limits, decided by ScreenTimeManager on the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTimeTest {

    /**
     * A fresh SDK with a player signed in, once the server's first answer is in: a minor, or an adult
     * (dailyMinutes < 0), for whom the server switches the limits off.
     */
    private static Activity signIn(String mobile, int dailyMinutes, int orderCapFen) {
        TestEnv.newProcess();
        Activity game = TestEnv.initSdk();
        SdkServer server = TestEnv.sdk();
        int uid = server.createUser(mobile, null);
        // Cleared before login so that event counts in each test start from zero.
        UniversalSensorsDataAPI.clearTrackedEvents();
        if (dailyMinutes < 0) {
            // For an adult, no ScreenTimeUpdate event is tracked, so the wait is for the manager
            // to switch protection off instead.
            TestEnv.login(game, mobile);
            waitForState("childDefendEnabled", false);
            return game;
        }
        // Minor settings are stored before login so that the first answer already carries them.
        server.setMinor(uid, dailyMinutes, orderCapFen, 0);
        TestEnv.login(game, mobile);
        // The first ScreenTimeUpdate event marks the first answer as handled.
        waitForTracked("ScreenTimeUpdate", 1);
        return game;
    }

    private static int tracked(String event) {
        int n = 0;
        for (JSONObject e : UniversalSensorsDataAPI.getTrackedEvents()) {
            // optString returns an empty string for an event with no "event" key, so such entries
            // are never counted.
            if (event.equals(e.optString("event"))) {
                n++;
            }
        }
        return n;
    }

    private static void waitForTracked(final String event, final int count) {
        TestEnv.waitFor(event, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tracked(event) >= count;
            }
        });
    }

    /** The player comes back to the game screen (e.g. from the login screen). */
    private static void returnToGame(Activity game) {
        new Instrumentation().callActivityOnResume(game);
        TestEnv.idle();
    }

    /** Waits until the controller's flag (a private field) has the value: no answer left in flight. */
    private static void waitForState(final String field, final boolean value) {
        TestEnv.waitFor(field, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Looked up on the runtime class of the instance, because the fields are private
                // to it.
                Field f = ScreenTimeManager.instance.getClass().getDeclaredField(field);
                f.setAccessible(true);
                return f.getBoolean(ScreenTimeManager.instance) == value;
            }
        });
    }

    private static Intent startedWarning() {
        Intent i;
        while ((i = TestEnv.nextStarted()) != null) {
            // Every other started intent is read and dropped on the way, so each call consumes the
            // queue; null means no warning of type 4 was started.
            if (i.getComponent().getClassName().endsWith("MultiLaunchActivity") && i.getIntExtra("type", 0) == 4) {
                return i;
            }
        }
        return null;
    }

    private static int defendToasts(Activity game) {
        int n = 0;
        // Counts the toast windows attached through the activity's window manager shadow; other
        // windows are ignored.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof DefendWarningToast) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aMinorOutOfTimeGetsTheNoticeAndIsSignedOut() {
        // A daily allowance of 0 minutes means the player is already out of time when the game
        // resumes.
        Activity game = signIn("13900000301", 0, 0);
        returnToGame(game);

        Intent warning = startedWarning();
        // The notice can't be dismissed, and the sign-out is tracked once.
        assertFalse(warning.getBooleanExtra("cancelable", true));
        assertEquals(1, tracked("ScreenTimeLogout"));
        FragmentActivity page = TestEnv.launch(warning);
        TextView content = (TextView) TestEnv.view(page, "mumu_sdk_warning_content");
        assertFalse(content.getText().toString().trim().isEmpty());
        // The notice's button signs the player out and finishes the notice page.
        TestEnv.view(page, "mumu_sdk_warning_btn").performClick();
        TestEnv.idle();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aMinorNearTheLimitIsWarnedOncePerLogin() {
        // 10 minutes left is near the limit: resuming shows one toast.
        Activity game = signIn("13900000302", 10, 0);
        returnToGame(game);
        assertEquals(1, defendToasts(game));

        // Pausing sends another update (the second event). Resuming again doesn't add a toast,
        // start a warning or sign the player out.
        new Instrumentation().callActivityOnPause(game);
        waitForTracked("ScreenTimeUpdate", 2);
        returnToGame(game);
        assertEquals(1, defendToasts(game));
        assertNull(startedWarning());
        assertEquals(0, tracked("ScreenTimeLogout"));
    }

    @Test
    public void playedTimeIsCountedEveryTwoMinutesAndReachesTheServer() {
        signIn("13900000305", 120, 0);
        final SdkServer server = TestEnv.sdk();
        final int uid = server.uidOfMobile("13900000305");
        TestEnv.waitFor("half an hour played on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock two minutes so the counting timer fires; the loop runs
                // until the server holds at least 30 minutes for today.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
                return server.playedMillisToday(uid) >= 30 * 60 * 1000L;
            }
        });
        assertEquals(0, tracked("ScreenTimeLogout"));
        // Waiting for requesting to clear keeps an upload from carrying over past the test.
        waitForState("requesting", false);
    }

    @Test
    public void timeInTheBackgroundIsNotCountedAsPlayed() {
        Activity game = signIn("13900000306", 120, 0);
        int uid = TestEnv.sdk().uidOfMobile("13900000306");
        // One minute in the foreground, then the pause reports it, so at least 60 000 ms are on
        // the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        new Instrumentation().callActivityOnPause(game);
        waitForState("requesting", false);
        assertTrue(TestEnv.sdk().playedMillisToday(uid) >= 60 * 1000L);
        // An hour passes while paused; after two more foreground minutes the total stays under 10
        // minutes, so the hour was not counted.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        returnToGame(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitForState("requesting", false);
        assertTrue(TestEnv.sdk().playedMillisToday(uid) < 10 * 60 * 1000L);
    }

    @Test
    public void aSecondKillFindsNothingToUnregister() {
        TestEnv.initSdk();
        MuMuApi.getInstance().kill();
        // The second kill must not throw even though the first already unregistered everything.
        MuMuApi.getInstance().kill();
    }

    private static Object[] consume(String price) {
        final Object[] result = new Object[2];
        // The price is passed as a decimal string with a count of 1; the answer comes back through
        // the callback, so the wait blocks until it is set.
        ScreenTimeManager.instance.checkConsumeLimit(price, 1, new ScreenTimeManager.ConsumeLimitCallback() {
            @Override
            public void onResult(boolean allowed, String reason) {
                result[0] = allowed;
                result[1] = reason;
            }
        });
        TestEnv.waitFor("the limit answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result;
    }

    @Test
    public void aMinorCannotPayAboveTheCapAndAnAdultIsNotLimited() {
        // A cap of 5000 allows 50.00 but refuses 68.00, and the refusal text names the 50 limit.
        Activity game = signIn("13900000303", 120, 5000);
        assertEquals(true, consume("50.00")[0]);
        Object[] refused = consume("68.00");
        assertEquals(false, refused[0]);
        assertTrue(((String) refused[1]).contains("50"));

        MuMuApi.getInstance().logout(game);
        // The adult is not limited, and no update is tracked, because signIn cleared the events
        // before this login.
        signIn("13900000304", -1, 0);
        assertEquals(true, consume("68.00")[0]);
        assertEquals(0, tracked("ScreenTimeUpdate"));
    }

    @Test
    public void aWarningStillShownWhenTheGameClosesGoesWithItsWindow() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity game = controller.get();
        ResourceHelper.init(game);
        // Shown for 10 * 1000 ms on a plain activity that has only ResourceHelper set up.
        DefendWarningToast.showToast(game, "<p>还剩 10 分钟</p>", 10 * 1000);
        assertEquals(1, defendToasts(game));
        // The window token is taken before destroy, while the decor view is still attached.
        IBinder window = game.getWindow().getDecorView().getWindowToken();
        controller.pause().stop().destroy();
        // Android's part: the windows on the destroyed activity's window are closed.
        WindowManagerGlobal.getInstance().closeAll(window, game.getClass().getName(), "Activity");
        // Idling past the toast's duration lets its timed removal run after the window has closed;
        // the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
