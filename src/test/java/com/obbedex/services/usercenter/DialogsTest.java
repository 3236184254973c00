/*
 * Covers SDK pages shown as dialogs or dialog-like activities: the popup after login, the web
 * dialog and the upgrade prompt. launchPage polls started intents until the SDK starts
 * MultiLaunchActivity with the wanted "type" extra, then launches it; these tests use type 2 for
 * the popup, 0 for a link's web page and 3 for the upgrade prompt. Page bridge calls go through
 * TestEnv.callPage and answer "0" on success. Server state that a test adds is removed in its
 * finally block, so later tests start without it.
 */
package com.obbedex.services.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.external.hex.UpgradeFragment;
import com.obbedex.services.external.hex.WebDialogContent;
import com.obbedex.standin.SdkServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialog-like pages: popup and upgrade prompt (the quit dialog: MuMuChannelManagerTest; the anti-addiction warning: ScreenTimeTest). */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets this field afresh.
     */
    private final SdkServer mServer = TestEnv.sdk();

    /** Waits for the SDK to start MultiLaunchActivity with this page type and launches it. */
    private static FragmentActivity launchPage(final int type) {
        final Intent[] found = new Intent[1];
        TestEnv.waitFor("page type " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i = TestEnv.nextStarted();
                // Only an intent for MultiLaunchActivity with the matching type is kept; once
                // found is set, the wait ends.
                if (i != null && i.getComponent() != null
                        && i.getComponent().getClassName().endsWith("MultiLaunchActivity")
                        && i.getIntExtra("type", -1) == type) {
                    found[0] = i;
                }
                return found[0] != null;
            }
        });
        return TestEnv.launch(found[0]);
    }

    private static View view(Activity a, String id) {
        return TestEnv.view(a, id);
    }

    @Test
    public void popupShowsAfterLoginAndStaysHiddenWhenOptedOut() throws Exception {
        final String id = mServer.addPopup("Double gems", "This weekend only", "http://127.0.0.1/event");
        try {
            Activity game = TestEnv.initSdk();
            TestEnv.login(game, "13900000311");
            FragmentActivity popup = launchPage(2);
            WebView web = (WebView) view(popup, "mumu_sdk_activity_web");
            // The popup's HTML must contain the title that the server added.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Double gems"));
            // A link the page follows opens in its own web page.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/event"));
            FragmentActivity link = launchPage(0);
            assertEquals("http://127.0.0.1/event", shadowOf((WebView) view(link, "mumu_sdk_webverify_webview"))
                    .getLastLoadedUrl());
            View root = popup.getWindow().getDecorView();
            // The opt-out carries the popup id; closing the window comes next and finishes the
            // popup.
            assertEquals("0", TestEnv.callPage(root, "noMoreDisplay",
                    new JSONObject().put("no_more_display", true).put("popup_id", id).toString()));
            assertEquals("0", TestEnv.callPage(root, "closeWindow"));
            final int uid = mServer.uidOfMobile("13900000311");
            // The opt-out reaches the server asynchronously, so the test waits until the server
            // records it.
            TestEnv.waitFor("the opt-out", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mServer.isPopupHidden(uid, id);
                }
            });
            assertTrue(popup.isFinishing());
        } finally {
            mServer.removePopup(id);
        }
    }

    @Test
    public void webDialogDropsALinkThatNoAppOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new WebDialogContent(activity, "http://127.0.0.1/event").showDialog();
        WebView web = TestEnv.findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // As on a device: no installed app takes the scheme.
        shadowOf(TestEnv.app()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        // The link is consumed, yet the dialog stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upgradePromptDownloadsAndInstalls() {
        // Version, size, release notes and APK bytes for the server to offer; the finally block
        // clears them.
        mServer.setUpdate("9.0", 900000, "Faster loading", "apk bytes".getBytes());
        try {
            TestEnv.initSdk();
            final FragmentActivity page = launchPage(3);
            assertTrue(TestEnv.topFragment(page) instanceof UpgradeFragment);
            // The prompt opens on its quit and start buttons.
            assertTrue(view(page, "mumu_sdk_upgrade_quit").isShown());
            assertTrue(view(page, "mumu_sdk_upgrade_start").isShown());
            view(page, "mumu_sdk_upgrade_start").performClick();
            TestEnv.waitFor("the download", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The done board appears once the download has finished.
                    return view(page, "mumu_sdk_upgrade_board_done").getVisibility() == View.VISIBLE;
                }
            });
            view(page, "mumu_sdk_upgrade_done_install").performClick();
            Intent install = TestEnv.nextStarted();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Through the SDK's file provider: the installer can't open a file:// URI to private files.
            assertEquals("content", install.getData().getScheme());
        } finally {
            mServer.setUpdate(null, 0, null, null);
        }
    }
}
