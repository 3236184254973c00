/*
 * Drives the SDK's account-and-security flow under Robolectric: a player logs in by SMS, the
 * settings screen opens, the menu row for setting the login password is picked, and the server's
 * password is checked before and after a code is typed. The helpers pick, in and tip all read the
 * top fragment of a FragmentActivity, so each must follow TestEnv.idle or a wait that lets the
 * last click settle. Codes are read back from mServer, and a freshly requested code is told apart
 * from the login code by comparing with the value held before the request.
 */
package com.obbedex.services.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AccountSecurityFragment;
import com.obbedex.services.external.hex.SetPasswordFragment;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.standin.SdkServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account & security: the login password is set after an identity check by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class IdentityCheckTest {

    /**
     * The tests read back from it the users, SMS codes and passwords that the SDK's requests
     * produced.
     */
    private final SdkServer mServer = TestEnv.sdk();

    /** Clicks the menu row of the top page whose item id is this string's id. */
    private static void pick(FragmentActivity a, String title) {
        // Rows are matched by item id, which the adapter gives as the resource id of the row's
        // title string, so the row's position is never relied on.
        ListView list = (ListView) TestEnv.topFragment(a).getView()
                .findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_message_list"));
        long id = ResourceHelper.getResourceId("string", title);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                // A null view is enough for performItemClick to reach the list's listener; idle
                // then lets the page change run before the caller looks at the top fragment.
                list.performItemClick(null, i, id);
                TestEnv.idle();
                return;
            }
        }
        // Failing here names the missing row instead of leaving a later cast or assertion to fail
        // without saying why.
        throw new AssertionError("no menu row " + title);
    }

    /** The view of this id on the top page (inside the given layout when there is one). */
    private static View in(FragmentActivity a, String layout, String id) {
        View v = TestEnv.topFragment(a).getView();
        if (layout != null) {
            // Several included layouts reuse the same child ids (layout_2 and layout_3 both hold
            // mumu_sdk_input_edittext), so the container is found first to pick the right one.
            v = v.findViewById(ResourceHelper.getResourceId("id", layout));
        }
        return v.findViewById(ResourceHelper.getResourceId("id", id));
    }

    /** The tip of the top page's menu row at this position. */
    private static String tip(FragmentActivity a, int row) {
        ListView list = (ListView) in(a, null, "mumu_sdk_uc_message_list");
        // The adapter builds a fresh row view here, so the tip is read even for rows that are not
        // attached or laid out.
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_menu_tip"))).getText().toString();
    }

    @Test
    public void afterAnSmsLoginTheAccountPageShowsWhatIsSet() {
        final String mobile = "13900000702";
        // This account is created with a password before logging in, unlike the one in the next
        // test.
        mServer.createUser(mobile, "old-pass7");
        Activity game = TestEnv.initSdk();
        Activity h5 = FloatingBallTest.openH5UserCenter(game, mobile);
        // The account page's tips come from the pay user record, so the test waits until
        // UserManager holds it for the current uid before going to settings.
        TestEnv.waitFor("the account's details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid()) != null;
            }
        });
        // The web page's goToSettingPage call starts the settings activity; nextStarted takes its
        // intent and launch creates it.
        TestEnv.callPage(h5.getWindow().getDecorView(), "goToSettingPage");
        FragmentActivity settings = TestEnv.launch(TestEnv.nextStarted());
        pick(settings, "mumu_sdk_user_center_bind_account_and_set_password");
        assertEquals(mobile, tip(settings, 0));
        // Row 0 shows the bound mobile and row 2 shows the change label, expected because this
        // user was created with a password.
        assertEquals("更改", tip(settings, 2));
        pick(settings, "mumu_sdk_login_pwd_set");
        assertTrue(TestEnv.topFragment(settings) instanceof SetPasswordFragment);
    }

    @Test
    public void loginPasswordIsSetAfterTheSmsCheck() {
        final String mobile = "13900000701";
        Activity game = TestEnv.initSdk();
        TestEnv.login(game, mobile);
        // No createUser here: the account exists only after the SMS login, so its uid is looked up
        // afterwards.
        final int uid = mServer.uidOfMobile(mobile);
        // The native user center loads what the account has set; the settings page opens as
        // LaunchHandler.launchSetting does.
        UserCenterPagesTest.launchUserCenter(game).finish();
        Intent intent = new Intent().setComponent(new ComponentName(game, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 5);
        final FragmentActivity settings = TestEnv.launch(intent);
        pick(settings, "mumu_sdk_user_center_bind_account_and_set_password");
        pick(settings, "mumu_sdk_login_pwd_set");
        assertTrue(TestEnv.topFragment(settings) instanceof SetPasswordFragment);

        // The login left a code for this mobile; it is kept so the wait below can tell the newly
        // requested code from it.
        final String loginCode = mServer.lastSmsCode(mobile);
        in(settings, "mumu_sdk_edittext_layout_2", "mumu_sdk_input_sms_btn").performClick();
        TestEnv.waitFor("a code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String now = mServer.lastSmsCode(mobile);
                return now != null && !now.equals(loginCode);
            }
        });
        String code = mServer.lastSmsCode(mobile);
        EditText codeInput = (EditText) in(settings, "mumu_sdk_edittext_layout_2", "mumu_sdk_input_edittext");
        ((EditText) in(settings, "mumu_sdk_edittext_layout_3", "mumu_sdk_input_edittext")).setText("new-pass7");
        ShadowToast.reset();
        // The wrong code can never equal the real one: it is 000000, unless the real code is
        // 000000, in which case it is 111111.
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        in(settings, null, "mumu_sdk_input_button").performClick();
        // Waiting on any toast works only because the toasts were reset just before the click.
        TestEnv.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The refusal leaves the stored password as it was and keeps the set-password page open.
        assertEquals("", mServer.password(uid));
        assertTrue(TestEnv.topFragment(settings) instanceof SetPasswordFragment);

        // The same input and the same new password are reused; with the right code the password is
        // stored and the page returns to AccountSecurityFragment.
        codeInput.setText(code);
        in(settings, null, "mumu_sdk_input_button").performClick();
        TestEnv.waitFor("the account page again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.topFragment(settings) instanceof AccountSecurityFragment;
            }
        });
        assertEquals("new-pass7", mServer.password(uid));
    }
}
