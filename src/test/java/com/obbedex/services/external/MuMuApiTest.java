/*
 * Drives MuMuApi the way a game calls it, against the local servers. Init and global callbacks are
 * recorded as short strings in heard, so each test can compare the exact order of callbacks. The
 * tests cover the privacy agreement flow, splash timing, game events written to events.log, and
 * logout delivery before and after kill(). The fields are per instance, so heard starts empty in
 * each test.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.PayloadCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The SDK's entry point as a game calls it: MuMuApi -> MuMuApiProxy -> MuMuApiImpl -> stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MuMuApiTest {

    /**
     * Each callback appends a tag, for example privacy true and then ok, so heard.toString() shows
     * the order.
     */
    private final List<String> heard = new ArrayList<String>();

    private final MuMuInitCallback initCallback = new MuMuInitCallback() {
        @Override
        public void onSuccess() {
            heard.add("ok");
        }

        @Override
        public void onFailed() {
            heard.add("failed");
        }

        @Override
        public void onPrivacyResult(boolean status) {
            heard.add("privacy " + status);
        }
    };

    private final MuMuGlobalEventCallback globalCallback = new MuMuGlobalEventCallback() {
        @Override
        public void isShowingSdkUI(boolean showing) {
        }

        @Override
        public void onLogout(int code) {
            heard.add("logout " + code);
        }
    };

    /**
     * Waits until at least count entries exist. More may still arrive, so tests idle or compare
     * the whole list.
     */
    private void waitHeard(final int count) {
        TestEnv.waitFor(count + " callbacks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() >= count;
            }
        });
    }

    @Test
    public void privacyPageRejectStopsInitAndConfirmGoesOn() {
        // An agreement dated now, with text, makes init open the privacy page; the finally block
        // resets the agreement so later tests are not affected.
        TestEnv.sdk().setAgreement(System.currentTimeMillis() / 1000, "terms");
        try {
            // Calls kill() directly instead of initSdk(), so this test runs its own init and can
            // act on the privacy page.
            MuMuApi.getInstance().kill();
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            MuMuApi.getInstance().init(game, initCallback);
            TestEnv.view(TestEnv.launchNext(), "mumu_sdk_cancel").performClick();
            // Cancel opens a confirm dialog; confirming the rejection ends init with privacy false
            // and no ok.
            ShadowDialog.getLatestDialog().findViewById(
                    ResourceHelper.getResourceId("id", "mumu_sdk_dialog_confirm")).performClick();
            waitHeard(1);
            // Idles once more so any later callback is in the list before it is compared.
            TestEnv.idle();
            assertEquals("[privacy false]", heard.toString());

            heard.clear();
            // A second init shows the page again; accepting gives privacy true followed by ok.
            MuMuApi.getInstance().init(game, initCallback);
            TestEnv.view(TestEnv.launchNext(), "mumu_sdk_confirm").performClick();
            waitHeard(2);
            assertEquals("[privacy true, ok]", heard.toString());

            heard.clear();
            // After acceptance, a third init goes straight to ok and starts no activity.
            MuMuApi.getInstance().init(game, initCallback);
            waitHeard(1);
            assertEquals("[ok]", heard.toString());
            assertNull(TestEnv.nextStarted());
        } finally {
            TestEnv.sdk().setAgreement(0, "");
        }
    }

    @Test
    public void splashShowsForThreeSeconds() {
        Activity game = TestEnv.initSdk();
        MuMuApi.getInstance().splash(game);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // Advancing 2900 ms leaves the dialog showing; 200 ms more passes 3000 ms and the dialog
        // is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
    }

    /** The string-level form, which goes to the event log (and the online counter) only. */
    private static void uploadWithLevelText(Activity game, String roleId) {
        MuMuApi.getInstance().uploadGameEvent(game, MuMuGameEventType.ROLE_CREATE_SUCCESS, roleId, "Hero", "1",
                "s1", "Server 1");
    }

    private static int recorded(String roleId) throws Exception {
        // Reads events.log in the game folder under the internal base dir and counts the lines
        // that contain the quoted role id; 0 means the event was not written.
        File log = new File(PayloadCodec.StorageDirs.getInternalBaseDir(MuMuApiImpl.getApplication()) + "game",
                "events.log");
        int n = 0;
        if (log.exists()) {
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                if (line.contains("\"" + roleId + "\"")) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void levelTextGameEventIsDroppedWithoutALoginAndRecordedWithOne() throws Exception {
        // Drops the stored-account singleton, so no earlier test's login counts as a login here.
        TestEnv.newProcess();
        Activity game = TestEnv.initSdk();
        uploadWithLevelText(game, "role-before");
        // With no login, the event is dropped and leaves no lines.
        assertEquals(0, recorded("role-before"));
        TestEnv.login(game, "13600000002");
        uploadWithLevelText(game, "role-after");
        assertEquals(1, recorded("role-after"));
    }

    @Test
    public void logoutReachesTheGlobalCallbackUntilKill() {
        Activity game = TestEnv.initSdk();
        MuMuApi.getInstance().setMuMuGlobalEventCallback(globalCallback);
        MuMuApi.getInstance().logout(game);
        // Checked without a wait: the global callback has already received logout with code 201
        // when logout returns.
        assertEquals("[logout 201]", heard.toString());

        heard.clear();
        MuMuApi.getInstance().kill();
        // kill() clears the application reference.
        assertNull(MuMuApiImpl.getApplication());
        MuMuApi.getInstance().init(game, initCallback);
        waitHeard(1);
        assertEquals("ok", heard.remove(0));
        MuMuApi.getInstance().logout(game);
        // After kill and a new init, the callback set before kill no longer hears logout.
        assertTrue(heard.isEmpty());
    }
}
