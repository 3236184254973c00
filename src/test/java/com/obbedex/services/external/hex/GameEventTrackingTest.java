/*
 * Checks which role events MuMuApi.uploadGameEvent turns into GameEventInfo records in
 * UniversalSensorsDataAPI's tracked list, and what properties they carry. The tests clear the
 * tracked list at a chosen point, send events before and after signing in, then filter the list
 * for GameEventInfo and compare its fields to the values sent and the signed-in account.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obbedex.services.TestEnv;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuLoginInfo;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's role events, through MuMuApi.uploadGameEvent, as the analytics SDK receives them. */
@RunWith(RobolectricTestRunner.class)
public class GameEventTrackingTest {

    /** The GameEventInfo events tracked so far: {event, time, distinct_id, properties}. */
    private static List<JSONObject> gameEvents() {
        // Only events named GameEventInfo are kept; anything else tracked is ignored.
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject e : UniversalSensorsDataAPI.getTrackedEvents()) {
            if ("GameEventInfo".equals(e.optString("event"))) {
                found.add(e);
            }
        }
        return found;
    }

    private static void upgrade(Activity game, MuMuGameEventType type) {
        // Sends one fixed set of role values, the ones the property assertions below compare
        // against.
        MuMuApi.getInstance().uploadGameEvent(game, type, "r7", "Hero", 12L, "s1", "Server One",
                "warrior", "Guild", 900L, 3L, 5000L);
    }

    @Test
    public void roleEventsOfASignedInPlayerReachAnalytics() throws Exception {
        TestEnv.newProcess();
        Activity game = TestEnv.initSdk();
        UniversalSensorsDataAPI.clearTrackedEvents();
        upgrade(game, MuMuGameEventType.ROLE_UPGRADE);
        // Before any login the upgrade event is not tracked at all.
        assertTrue(gameEvents().isEmpty());

        MuMuLoginInfo player = TestEnv.login(game, "13900000501");
        upgrade(game, MuMuGameEventType.ROLE_REPORT);
        upgrade(game, MuMuGameEventType.ROLE_UPGRADE);
        List<JSONObject> events = gameEvents();
        // Of the report and the upgrade sent after login, only one GameEventInfo is tracked, and
        // its event_type shows it is the upgrade.
        assertEquals(1, events.size());
        // distinct_id is the server's int uid as a string, while account_id and game_user_id carry
        // the uid string from the login callback.
        assertEquals(String.valueOf(TestEnv.sdk().uidOfMobile("13900000501")), events.get(0).getString("distinct_id"));
        JSONObject p = events.get(0).getJSONObject("properties");
        assertEquals("role_upgrade", p.getString("event_type"));
        assertEquals(player.getUid(), p.getString("account_id"));
        assertEquals("r7", p.getString("role_id"));
        assertEquals("Hero", p.getString("role_name"));
        assertEquals(12, p.getLong("role_level"));
        assertEquals("s1", p.getString("server_id"));
        assertEquals("Server One", p.getString("server_name"));
        assertEquals("warrior", p.getString("role_type"));
        assertEquals("Guild", p.getString("party_name"));
        assertEquals(900, p.getLong("power_num"));
        assertEquals(3, p.getLong("game_vip_level"));
        assertEquals(5000, p.getLong("game_money"));
        assertEquals(player.getUid(), p.getString("game_user_id"));
        assertEquals(TestEnv.APP_ID, p.getString("app_id"));
    }

    @Test
    public void aGameMapIsSentUnderTheSignedInAccount() throws Exception {
        TestEnv.newProcess();
        Activity game = TestEnv.initSdk();
        MuMuLoginInfo player = TestEnv.login(game, "13900000502");
        // Cleared after login so only the uploaded map's event is in the list.
        UniversalSensorsDataAPI.clearTrackedEvents();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("account_id", "someone else");
        map.put("stage", "boss 3");
        MuMuApi.getInstance().uploadGameEvent(game, map);

        JSONObject p = gameEvents().get(0).getJSONObject("properties");
        // The account_id the map supplied is replaced by the signed-in uid, while other keys such
        // as stage pass through unchanged.
        assertEquals(player.getUid(), p.getString("account_id"));
        assertEquals("boss 3", p.getString("stage"));
    }
}
