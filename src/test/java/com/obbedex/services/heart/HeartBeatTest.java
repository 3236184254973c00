/*
 * Drives the SDK's heartbeat under Robolectric: signing in arms an alarm, firing that alarm sends
 * a beat, and the server's answer arms the next alarm. signIn logs in and then clears the tracked
 * analytics events, so beats() sees only the heartbeat events that follow. beat() fires the
 * pending alarm and polls until a new alarm is scheduled. inMillis turns that alarm's trigger time
 * into a delay from now, and the tests compare that delay with a 10 s tolerance.
 */
package com.obbedex.services.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.obbedex.services.TestEnv;
import com.obbedex.services.external.MuMuApi;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The heartbeat: login arms an alarm, the receiver beats, the answer's ttl arms the next one. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

    /**
     * Returns the properties object of every tracked event named "heartbeat", in tracking order,
     * and skips every other event.
     */
    private static List<JSONObject> beats() {
        List<JSONObject> beats = new ArrayList<JSONObject>();
        for (JSONObject e : UniversalSensorsDataAPI.getTrackedEvents()) {
            if ("heartbeat".equals(e.optString("event"))) {
                beats.add(e.optJSONObject("properties"));
            }
        }
        return beats;
    }

    private static ShadowAlarmManager signIn(Activity game, String mobile) {
        TestEnv.login(game, mobile);
        // Events tracked during the login itself are dropped here, so the assertions below count
        // only the beats.
        UniversalSensorsDataAPI.clearTrackedEvents();
        return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the pending beat and waits until the answer has armed the next alarm. */
    private static ShadowAlarmManager.ScheduledAlarm beat(final ShadowAlarmManager alarms) {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The answer is handled asynchronously, so this polls until an alarm is scheduled again.
        TestEnv.waitFor("the next alarm", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        });
        return alarms.peekNextScheduledAlarm();
    }

    private static long inMillis(ShadowAlarmManager.ScheduledAlarm alarm) {
        // A 45 s ttl sets the trigger about now + 45000 ms, so this returns about 45000; the
        // tolerance allows for the time the test takes to run.
        return alarm.triggerAtTime - System.currentTimeMillis();
    }

    @Test
    public void beatsFollowTheServersTtlUntilLogout() throws Exception {
        TestEnv.newProcess();
        Activity game = TestEnv.initSdk();
        // The server answers beats with a 45 s ttl; the finally block puts back 120 so later tests
        // see the usual value.
        TestEnv.sdk().setHeartbeatTtl(45);
        try {
            ShadowAlarmManager alarms = signIn(game, "13900000401");
            // The first alarm after login waits 120 s, because the server's ttl only arrives with
            // a beat's answer.
            assertEquals(120000, inMillis(alarms.peekNextScheduledAlarm()), 10000);

            ShadowAlarmManager.ScheduledAlarm next = beat(alarms);
            assertEquals(45000, inMillis(next), 10000);
            assertEquals(1, beats().size());
            // The beat's trigger_interval property must equal the 45 s ttl expressed in
            // milliseconds.
            assertEquals(45000, beats().get(0).optInt("trigger_interval"));

            MuMuApi.getInstance().logout(game);
            // Logout must cancel the pending alarm.
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            // Sending the already built PendingIntent by hand after logout must still neither beat
            // nor schedule anything.
            next.operation.send();
            TestEnv.idle();
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        } finally {
            TestEnv.sdk().setHeartbeatTtl(120);
        }
    }

    @Test
    public void aRefusedBeatIsRetriedInTwoMinutes() {
        TestEnv.newProcess();
        Activity game = TestEnv.initSdk();
        ShadowAlarmManager alarms = signIn(game, "13900000402");
        // Replacing the game token makes the server refuse the beat; the test then expects a 120 s
        // retry alarm and no heartbeat event.
        HeartBeatManager.getInstance().gameUserToken = "stale";

        assertEquals(120000, inMillis(beat(alarms)), 10000);
        assertTrue(beats().isEmpty());
    }
}
