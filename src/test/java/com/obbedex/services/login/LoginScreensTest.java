/*
 * Runs the SDK's login screens end to end against SdkServer: SMS code, password, silent token
 * login, the shared account store, account switching, registration and WeChat QR. openLogin calls
 * MuMuApi.login and launches the activity it starts into mHost. page, find and input then reach
 * views of the top fragment by resource name. mResult holds whatever the login callback delivers,
 * and waitFor polls until it arrives. The view helpers only work after openLogin, or a launch, has
 * set mHost. Each test takes a new mobile from newMobile so accounts on the server don't collide.
 */
package com.obbedex.services.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.LoginSession;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.TokenCipher;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.standin.SdkServer;
import com.obbedex.store.login.LoginProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * A one-element array so that the anonymous callbacks can store the result; it stays null
     * until the SDK reports a login, and tests that log in twice reset it themselves.
     */
    private final MuMuLoginInfo[] mResult = new MuMuLoginInfo[1];
    private FragmentActivity mHost;

    private static String newMobile() {
        // Builds an 11-digit mobile from "139" and the microsecond clock modulo 10^8, zero-padded
        // to 8 digits; 1234567 µs gives 13901234567. Two calls in the same microsecond would
        // return the same number.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** init, login, and the login activity the SDK opens. */
    private void openLogin() {
        Activity game = TestEnv.initSdk();
        MuMuApi.getInstance().login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                mResult[0] = info;
            }
        });
        mHost = TestEnv.launchNext();
    }

    private View page() {
        return TestEnv.topFragment(mHost).getView();
    }

    private static View find(View root, String id) {
        return root.findViewById(ResourceHelper.getResourceId("id", id));
    }

    private EditText input(String row) {
        // Every input row wraps an edit text with the same shared id, so the row is found first
        // and then the edit text inside it.
        return (EditText) find(find(page(), row), "mumu_sdk_input_edittext");
    }

    private void click(String id) {
        find(page(), id).performClick();
        // Runs the queued main-looper work, so the click's effects are in place before the test
        // continues.
        TestEnv.idle();
    }

    private void waitForError() {
        final TextView tip = (TextView) find(page(), "mumu_sdk_error_tip");
        TestEnv.waitFor("an error tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty tip means the server's error answer has reached the page.
                return tip.getText().length() > 0;
            }
        });
    }

    private MuMuLoginInfo waitForLogin() {
        TestEnv.waitFor("the login callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mResult[0] != null;
            }
        });
        return mResult[0];
    }

    @Test
    public void smsCodeLogin() {
        final SdkServer server = TestEnv.sdk();
        final String mobile = newMobile();
        openLogin();
        input("mumu_sdk_edittext_layout_1").setText(mobile);
        final int toasts = ShadowToast.shownToastCount();
        // The send-code button sits inside the second row, next to the code field.
        find(find(page(), "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn").performClick();
        // The send's answer (a toast) too: coming later it would clear the error tip below.
        TestEnv.waitFor("the code and the send's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(mobile) != null && ShadowToast.shownToastCount() > toasts;
            }
        });
        String code = server.lastSmsCode(mobile);
        // Enters a code that is sure to differ from the one sent: 111111 if the real code is
        // 000000, otherwise 000000.
        input("mumu_sdk_edittext_layout_2").setText(code.equals("000000") ? "111111" : "000000");
        click("mumu_sdk_input_button");
        waitForError();
        // A wrong code must not reach the game's callback.
        assertNull(mResult[0]);
        input("mumu_sdk_edittext_layout_2").setText(code);
        click("mumu_sdk_input_button");
        MuMuLoginInfo info = waitForLogin();
        assertEquals(0, info.getCode());
        // The token's user must be the account the server registered for this mobile.
        assertEquals(server.uidOfMobile(mobile), server.uidOfToken(info.getUserToken()));
    }

    /** Opens the password tab and signs in; the error tip text, or null once the game has the login. */
    private String passwordLogin(String account, String password) {
        // Reuses the open page while it is alive, so a retry after a wrong password stays on the
        // same tab; the tab switch and the protocol tick only happen on a first call or after the
        // host has finished.
        if (mHost == null || mHost.isFinishing()) {
            openLogin();
            click("mumu_sdk_login_option");
            ((CheckBox) find(page(), "mumu_sdk_protocol_check_box")).setChecked(true);
        }
        input("mumu_sdk_edittext_layout_1").setText(account);
        input("mumu_sdk_edittext_layout_2").setText(password);
        click("mumu_sdk_input_button");
        final TextView tip = (TextView) find(page(), "mumu_sdk_error_tip");
        TestEnv.waitFor("an answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait: the callback has fired, or an error tip is
                // showing.
                return mResult[0] != null || tip.getText().length() > 0;
            }
        });
        // null means success; otherwise the caller gets the tip text to assert on.
        return mResult[0] != null ? null : tip.getText().toString();
    }

    @Test
    public void passwordLogin() {
        SdkServer server = TestEnv.sdk();
        String mobile = newMobile();
        int uid = server.createUser(mobile, "secret123");
        // The wrong password yields tip text and leaves the callback untouched, so the next call
        // signs in on the same page.
        assertNotNull(passwordLogin(mobile, "wrong123"));
        assertNull(passwordLogin(mobile, "secret123"));
        assertEquals(0, mResult[0].getCode());
        assertEquals(uid, server.uidOfToken(mResult[0].getUserToken()));
    }

    /** init and login: the SDK signs in by itself, with no login screen (code 0, source 102). */
    private MuMuLoginInfo loginWithNoScreen() {
        // Cleared so that waitForLogin waits for this login's callback and not an earlier one.
        mResult[0] = null;
        MuMuApi.getInstance().login(TestEnv.initSdk(), new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                mResult[0] = info;
            }
        });
        MuMuLoginInfo info = waitForLogin();
        // No activity was started, which proves that no login screen was shown.
        assertNull(TestEnv.nextStarted());
        assertEquals(0, info.getCode());
        assertEquals(102, info.getSource());
        return info;
    }

    @Test
    public void nextLoginUsesTheToken() {
        SdkServer server = TestEnv.sdk();
        String mobile = newMobile();
        int uid = server.createUser(mobile, "secret123");
        passwordLogin(mobile, "secret123");
        // Keeps the password login's game token, to compare it with the one the silent login
        // returns.
        String firstToken = mResult[0].getGameUserToken();
        MuMuLoginInfo info = loginWithNoScreen();
        assertEquals(uid, server.uidOfToken(info.getGameUserToken()));
        // The silent login must be for the same uid but must carry a new game token.
        assertNotEquals(firstToken, info.getGameUserToken());
    }

    /** The device's shared account store (another app) served, holding this account's row. */
    private static void shareAccount(int uid, String platformToken) throws Exception {
        // A row shaped as the SDK reads it from the store: the user id and the platform token
        // encrypted with TokenCipher.
        ContentValues row = new ContentValues();
        row.put("user_id", uid);
        row.put("platform_token", new TokenCipher().encrypt(platformToken));
        // Registers LoginProvider under its authority so that the SDK's queries reach it in this
        // process, then inserts the row into its login table.
        Robolectric.setupContentProvider(LoginProvider.class, "com.obbedex.store.login.provider")
                .insert(Uri.parse("content://com.obbedex.store.login.provider/login"), row);
    }

    @Test
    public void sharedAccountSignsInOnANewDeviceWithNoScreen() throws Exception {
        SdkServer server = TestEnv.sdk();
        int uid = server.createUser(newMobile(), "secret123");
        // The SDK has no prior login here; only the shared row can sign it in.
        shareAccount(uid, server.platformToken(uid));
        assertEquals(uid, server.uidOfToken(loginWithNoScreen().getUserToken()));
    }

    /** A shared token the server no longer knows (4012) leaves the store; the SMS login then shares its own. */
    @Test
    public void staleSharedAccountIsRemovedAndALoginWritesItsRow() throws Exception {
        SdkServer server = TestEnv.sdk();
        int stale = server.createUser(newMobile(), "secret123");
        // The token is not one the server issued, so the silent attempt with this row is refused.
        shareAccount(stale, "expired-platform-token");
        String mobile = newMobile();
        // TestEnv.login finishes with an SMS login after the stale row has failed.
        assertEquals(0, TestEnv.login(TestEnv.initSdk(), mobile).getCode());
        assertNull(ShareLoginManager.INSTANCE.getByUserId(stale));
        int uid = server.uidOfMobile(mobile);
        // The new login's row must carry the platform token the server holds for the new uid.
        assertEquals(server.platformToken(uid), ShareLoginManager.INSTANCE.getByUserId(uid).getPlatformToken());
    }

    /** With no arguments, the legacy sign-in page opens the phone tab with a prior SMS login's mobile. */
    @Test
    public void signInOpensThePhoneTabAfterAnSmsLogin() {
        String mobile = newMobile();
        TestEnv.login(TestEnv.initSdk(), mobile);
        // A bare host with no intent arguments, so SignInFragment has to fall back on the stored
        // prior login.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SignInFragment signIn = new SignInFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, signIn).commitNow();
        View root = signIn.getView();
        // The phone tab must be the checked one.
        assertTrue(((RadioButton) find(root, "mumu_sdk_subtitle_1")).isChecked());
        assertEquals(mobile, ((EditText) find(find(root, "mumu_sdk_edittext_layout_1"), "mumu_sdk_input_edittext")).getText().toString());
    }

    @Test
    public void switchAccountFromUserCenter() {
        SdkServer server = TestEnv.sdk();
        String first = newMobile();
        final int firstUid = server.createUser(first, "secret123");
        String second = newMobile();
        server.createUser(second, "secret456");
        passwordLogin(first, "secret123");
        MuMuApi.getInstance().logout(mHost);
        // Dropping mHost and the result makes passwordLogin open a fresh login page for the second
        // account.
        mHost = null;
        mResult[0] = null;
        passwordLogin(second, "secret456");
        // Cleared so that the wait below sees only the switch's login.
        mResult[0] = null;
        // The settings page of the user center, as LaunchHandler.launchSetting opens it.
        Intent settings = new Intent();
        settings.setComponent(new ComponentName(TestEnv.app(), "com.obbedex.services.activity.LaunchActivity"));
        settings.putExtra("launch_type", 5);
        mHost = TestEnv.launch(settings);
        // The first pick clicks the switch-account menu row, whose item id is that string resource
        // id.
        pick((AdapterView<?>) find(page(), "mumu_sdk_uc_message_list"), new Item() {
            @Override
            public boolean is(Object item, long id) {
                return id == ResourceHelper.getResourceId("string", "mumu_sdk_user_center_switch_account");
            }
        });
        // The second pick chooses, from the list of stored LoginSession rows, the one for the
        // first account.
        pick((AdapterView<?>) find(page(), "mumu_sdk_uc_message_list"), new Item() {
            @Override
            public boolean is(Object item, long id) {
                return ((LoginSession) item).getUid() == firstUid;
            }
        });
        MuMuLoginInfo info = waitForLogin();
        // The switch must report source 103 and a token for the first account.
        assertEquals(103, info.getSource());
        assertEquals(firstUid, server.uidOfToken(info.getUserToken()));
    }

    /**
     * Picks an adapter row from its item and its item id.
     */
    private interface Item {
        boolean is(Object item, long id);
    }

    /**
     * Clicks the first row the predicate accepts, building that row's view because
     * performItemClick takes one; if no row matches it throws, so a missing row fails the test.
     */
    private void pick(AdapterView<?> list, Item which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.is(list.getAdapter().getItem(i), list.getAdapter().getItemId(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                TestEnv.idle();
                return;
            }
        }
        throw new AssertionError("no such item");
    }

    /** Signs up with the password, submitted by the button or by the keyboard's Done. */
    private void register(String password, boolean done) {
        openLogin();
        // The second option opens the registration tab.
        click("mumu_sdk_login_option2");
        input("mumu_sdk_edittext_layout_2").setText(password);
        ((CheckBox) find(page(), "mumu_sdk_protocol_check_box")).setChecked(true);
        if (done) {
            // Done on the keyboard must submit the form the same way the button does.
            input("mumu_sdk_edittext_layout_2").onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            click("mumu_sdk_input_button");
        }
        // Registration leads on to the bind-phone page, checked by the fragment's simple class
        // name.
        TestEnv.waitFor("the bind phone page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.topFragment(mHost).getClass().getSimpleName().equals("LoginBindPhoneFragment");
            }
        });
    }

    private void finishRegister() {
        TestEnv.waitFor("the register success page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.topFragment(mHost).getClass().getSimpleName().equals("RegisterSuccessFragment");
            }
        });
        // The success page's button hands the login over to the game.
        click("mumu_sdk_input_button");
    }

    @Test
    public void registerThenBindPhone() {
        final SdkServer server = TestEnv.sdk();
        final String mobile = newMobile();
        register("newpass1", false);
        input("mumu_sdk_edittext_layout_1").setText(mobile);
        find(find(page(), "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn").performClick();
        TestEnv.waitFor("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(mobile) != null;
            }
        });
        input("mumu_sdk_edittext_layout_2").setText(server.lastSmsCode(mobile));
        click("mumu_sdk_input_button");
        finishRegister();
        MuMuLoginInfo info = waitForLogin();
        assertEquals(0, info.getCode());
        int uid = server.uidOfToken(info.getUserToken());
        assertEquals(mobile, server.mobile(uid));
        // The password given at registration must be the account's password on the server.
        assertEquals("newpass1", server.password(uid));
        // The bind reply's session was stored with the mobile, so the login keeps it.
        assertEquals(mobile, UserManager.getInstance().getPriorAccount().getMobile());
    }

    @Test
    public void registerThenSkipBind() {
        SdkServer server = TestEnv.sdk();
        register("newpass2", true);
        // On the bind page, this option skips binding the phone.
        click("mumu_sdk_login_option");
        finishRegister();
        MuMuLoginInfo info = waitForLogin();
        assertEquals(0, info.getCode());
        int uid = server.uidOfToken(info.getUserToken());
        // An account that was never bound has an empty mobile.
        assertEquals("", server.mobile(uid));
        assertEquals("newpass2", server.password(uid));
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; returns null if there
     * is none. The WeChat entry is found this way, by the text it shows.
     */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void wechatQrLogin() {
        final SdkServer server = TestEnv.sdk();
        int uid = server.createUser(newMobile(), "secret123");
        server.bindWechat(uid, "wx-" + uid);
        openLogin();
        click("mumu_sdk_login_option");
        ((CheckBox) find(page(), "mumu_sdk_protocol_check_box")).setChecked(true);
        withText(page(), mHost.getString(ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_with_wechat"))).performClick();
        // Notes the current ticket so that a ticket left from an earlier test isn't taken as this
        // page's.
        final String before = server.lastQrTicket();
        TestEnv.waitFor("a QR code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastQrTicket() != null && !server.lastQrTicket().equals(before);
            }
        });
        // Marks the ticket as scanned by the WeChat id that is bound to this uid.
        server.confirmQrScan(server.lastQrTicket(), "wx-" + uid);
        // The page polls the scan state every 5 s of the looper clock: let that clock run.
        TestEnv.waitFor("the login callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the looper clock on by 1 s, so the page's 5 s poll runs within
                // about five polls.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return mResult[0] != null;
            }
        });
        MuMuLoginInfo info = mResult[0];
        assertEquals(0, info.getCode());
        assertEquals(uid, server.uidOfToken(info.getUserToken()));
    }
}
