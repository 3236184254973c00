/*
 * Checks the SDK's host activities under Robolectric. Each launcher helper must start a given host
 * with a given fragment on top; back and close must finish hosts with the expected result codes;
 * logout and keyboard-adjust changes must reach the hosts. Every test starts with
 * TestEnv.initSdk() and pairs each launch call with expectScreen, which takes the next started
 * intent, creates its activity and checks both classes. openWebUserCenter, openSettings and
 * tapMenu are public so other tests can reach the same screens.
 */
package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.AccountSecurityFragment;
import com.obbedex.services.external.hex.H5Fragment;
import com.obbedex.services.external.hex.H5FullWebFragment;
import com.obbedex.services.external.hex.MessageFragment;
import com.obbedex.services.external.hex.PopupFragment;
import com.obbedex.services.external.hex.SmsLoginFragment;
import com.obbedex.services.external.hex.UpgradeEnvelope;
import com.obbedex.services.external.hex.UpgradeFragment;
import com.obbedex.services.external.hex.UpgradeInfo;
import com.obbedex.services.external.hex.UserCenterSettingsFragment;
import com.obbedex.services.external.hex.UserCenterHomeFragment;
import com.obbedex.services.external.hex.WarningFragment;
import com.obbedex.services.external.hex.WebResultFragment;
import com.obbedex.services.login.PrivacyFragment;
import com.obbedex.services.login.WebVerifyFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The host activities: which screen each launch opens, back and close, and lifecycle forwarding. */
@RunWith(RobolectricTestRunner.class)
public class HostFrameTest {

    /**
     * Consumes the next started intent, so each launch needs exactly one expectScreen after it. A
     * host with no visible fragment compares as null and fails against the expected class.
     */
    private static FragmentActivity expectScreen(Class<?> host, Class<?> screen) {
        FragmentActivity a = TestEnv.launchNext();
        assertEquals(host, a.getClass());
        Fragment top = TestEnv.topFragment(a);
        assertEquals(screen, top == null ? null : top.getClass());
        return a;
    }

    /**
     * Polls isFinishing() instead of waiting for destroy, because the checks only need finish() to
     * have been called.
     */
    private static void waitFinishing(final Activity a) {
        TestEnv.waitFor("finish of " + a, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    @Test
    public void eachLaunchOpensItsScreenInItsHost() {
        Activity game = TestEnv.initSdk();
        // The page is served by the local SDK server, so the web hosts load an origin they can
        // reach.
        String page = TestEnv.sdk().origin() + "/h5/user_agreement";
        // A null callback: only the screen that opens is checked.
        MuMuApi.getInstance().login(game, null);
        expectScreen(LaunchActivity.class, SmsLoginFragment.class);
        LaunchHandler.launchPrivacy(game, "terms");
        expectScreen(LaunchActivity.class, PrivacyFragment.class);
        H5ActivityDelegate.launchUrl(game, page);
        expectScreen(H5LaunchActivity.class, H5FullWebFragment.class);
        MultiLaunchHelper.launchUrl(game, page);
        expectScreen(MultiLaunchActivity.class, H5Fragment.class);
        MultiLaunchHelper.launchWebVerify(game, page, false);
        expectScreen(MultiLaunchActivity.class, WebVerifyFragment.class);
        DialogLauncher.launchPopup(game, "<p>MumuSDKJsBridge</p>", "7");
        expectScreen(MultiLaunchActivity.class, PopupFragment.class);
        MultiLaunchHelper.launchWarning(game, "<p>time is up</p>", true);
        expectScreen(MultiLaunchActivity.class, WarningFragment.class);
        UpgradeEnvelope upgrade = new UpgradeEnvelope();
        upgrade.setUpgradeInfo(new UpgradeInfo());
        DialogLauncher.launchUpgrade(game, upgrade);
        expectScreen(MultiLaunchActivity.class, UpgradeFragment.class);
        MultiLaunchHelper.launchUrlForResult(game, page, 1);
        expectScreen(MultiLaunchActivity.class, WebResultFragment.class);
        // A launch the host cannot serve closes it at once.
        LaunchHandler.launchWithType(game, 0);
        // launchNext() still creates the host, so finishing is checked right after setup.
        Activity empty = TestEnv.launchNext();
        assertTrue(empty.isFinishing());
        H5ActivityDelegate.launchAction(game, "no_such_action");
        // An unknown action still opens the host, but no fragment is added, so topFragment returns
        // null.
        assertNull(TestEnv.topFragment((FragmentActivity) TestEnv.launchNext()));
    }

    @Test
    public void backOnTheLoginScreenLeavesAndTellsTheGame() {
        Activity game = TestEnv.initSdk();
        final MuMuLoginInfo[] login = new MuMuLoginInfo[1];
        MuMuApi.getInstance().login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                login[0] = info;
            }
        });
        FragmentActivity host = expectScreen(LaunchActivity.class, SmsLoginFragment.class);
        // Back on the first screen is treated as a cancelled login: the callback gets code 1 and
        // source 101, and the host finishes.
        host.onBackPressed();
        TestEnv.waitFor("the login callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login[0] != null;
            }
        });
        assertEquals(1, login[0].getCode());
        assertEquals(101, login[0].getSource());
        assertTrue(host.isFinishing());
    }

    /** Logs the mobile in and opens the web user center as the floating ball does. */
    public static FragmentActivity openWebUserCenter(Activity game, String mobile) {
        // Code 0 means the login succeeded; if it fails, the helper stops before opening the user
        // center.
        assertEquals(0, TestEnv.login(game, mobile).getCode());
        TestEnv.idle();
        // Drains the intents that the login queued, so expectScreen sees the user center's launch.
        while (TestEnv.nextStarted() != null) {
            // drops what the login started before
        }
        H5ActivityDelegate.launchAction(game, "user_center");
        return expectScreen(H5LaunchActivity.class, H5FullWebFragment.class);
    }

    /** The web user center's page asks for the settings screen. */
    public static FragmentActivity openSettings(FragmentActivity web) {
        // callPage needs the fragment's view to find its WebView; the bridge call starts settings
        // for a result.
        TestEnv.callPage(TestEnv.topFragment(web).getView(), "goToSettingPage");
        return expectScreen(LaunchActivity.class, UserCenterSettingsFragment.class);
    }

    /** Taps a row of the settings or account menu. */
    public static void tapMenu(FragmentActivity host, int row) {
        ListView menu = (ListView) TestEnv.view(host, "mumu_sdk_uc_message_list");
        menu.performItemClick(menu, row, menu.getAdapter().getItemId(row));
        TestEnv.idle();
    }

    @Test
    public void webUserCenterOpensSettingsAndMessagesAndGetsTheirResults() {
        Activity game = TestEnv.initSdk();
        FragmentActivity web = openWebUserCenter(game, "13700000061");
        View page = TestEnv.topFragment(web).getView();
        FragmentActivity settings = openSettings(web);
        // The web page is hidden while settings is open, and it shows again once the result is
        // delivered below.
        assertEquals(View.GONE, page.getVisibility());
        // The settings intent is kept so its result can be handed back to the web host with
        // receiveResult.
        Intent settingsIntent = shadowOf(web).getNextStartedActivityForResult().intent;
        // Account & security is pushed with a back-stack entry: back pops it, back again closes.
        tapMenu(settings, 1);
        assertEquals(AccountSecurityFragment.class, TestEnv.topFragment(settings).getClass());
        settings.onBackPressed();
        assertEquals(UserCenterSettingsFragment.class, TestEnv.topFragment(settings).getClass());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        waitFinishing(settings);
        // Closing settings with back gives RESULT_CANCELED; closing messages the same way, below,
        // gives RESULT_FAILED.
        assertEquals(BaseActivityDelegate.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // Delivers the settings result to the web host by hand, playing Android's part.
        shadowOf(web).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(View.VISIBLE, page.getVisibility());

        TestEnv.callPage(page, "goToMessagePage");
        FragmentActivity messages = expectScreen(LaunchActivity.class, MessageFragment.class);
        messages.onBackPressed();
        waitFinishing(messages);
        assertEquals(BaseActivityDelegate.RESULT_FAILED, shadowOf(messages).getResultCode());
        // The native user center (type 3), which nothing in the SDK starts yet.
        Bundle action = new Bundle();
        action.putString("launch_action", "user_center");
        // Type 3 with the user_center action opens the native home screen in LaunchActivity.
        LaunchHandler.launchWithTypeAndExtras(game, 3, action);
        expectScreen(LaunchActivity.class, UserCenterHomeFragment.class);

        // Logging out closes the web user center that the host reported as resumed.
        MuMuApi.getInstance().logout(game);
        // Logout must finish the web host that is still open.
        waitFinishing(web);
    }

    private static int windows(Activity a) {
        // Counts the views added to the window manager for this activity; the keyboard-adjust
        // popup is one of them.
        return ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
    }

    @Test
    public void keyboardAdjustTurnedOffAndOnAgainShowsItsPopupAgain() {
        Activity game = TestEnv.initSdk();
        MuMuApi.getInstance().login(game, null);
        FragmentActivity host = expectScreen(LaunchActivity.class, SmsLoginFragment.class);
        BaseActivityDelegate delegate = ActivityRegistry.getInstance().getActivityApi(host);
        // The baseline includes the popup the login screen shows; turning adjust off must remove
        // exactly one window.
        int withPopup = windows(host);
        delegate.setKeyboardAdjust(false, host);
        assertEquals(withPopup - 1, windows(host));
        delegate.setKeyboardAdjust(true, host);
        // Idled before counting, so a popup shown through the main looper is included.
        TestEnv.idle();
        assertEquals(withPopup, windows(host));
    }
}
