/*
 * Checks three custom views through real screens: the SMS code button on the login page and its
 * countdown, the protocol check box that holds a login back until the player agrees in a dialog,
 * and the title bar whose back and close buttons move within or finish the settings activity.
 * Views are looked up by resource name, except title bar buttons, which are found by the string
 * they show. Each test gets its own mobile so codes read from TestEnv.sdk belong to that test
 * alone.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.HostFrameTest;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.AccountSecurityFragment;
import com.obbedex.services.external.hex.UserCenterSettingsFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The custom views at work: captcha button, protocol check box, title bar. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static View in(View parent, String idName) {
        return parent.findViewById(ResourceHelper.getResourceId("id", idName));
    }

    /** The title bar's button that shows the named string. */
    private static View titleButton(View bar, String stringName) {
        // Only direct children of the bar are searched; contentEquals compares against the
        // TextView's CharSequence, which need not be a String.
        String text = bar.getContext().getString(ResourceHelper.getResourceId("string", stringName));
        ViewGroup group = (ViewGroup) bar;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        throw new AssertionError("no " + stringName + " in " + bar);
    }

    @Test
    public void captchaButtonSendsCodeAndCountsDown() {
        final String mobile = "13700000071";
        // No callback is needed here; launchNext gives the login activity that the call started.
        MuMuApi.getInstance().login(TestEnv.initSdk(), null);
        Activity a = TestEnv.launchNext();
        ((EditText) in(TestEnv.view(a, "mumu_sdk_edittext_layout_1"), "mumu_sdk_input_edittext")).setText(mobile);
        TextView button = (TextView) in(TestEnv.view(a, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn");
        button.performClick();
        TestEnv.waitFor("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.sdk().lastSmsCode(mobile) != null;
            }
        });
        // Once a code is sent the button is disabled while its countdown runs.
        assertFalse(button.isEnabled());
        // After 61 s of looper time the label is expected to contain 58 and the button is still
        // disabled; 60 s more end the countdown and the button offers to send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.getText().toString(), button.getText().toString().contains("58"));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals(a.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_button_captcha_again")),
                button.getText().toString());
    }

    @Test
    public void uncheckedProtocolHoldsLoginUntilAgreed() {
        Activity game = TestEnv.initSdk();
        final String mobile = "13700000072";
        final MuMuLoginInfo[] got = new MuMuLoginInfo[1];
        MuMuApi.getInstance().login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                got[0] = info;
            }
        });
        Activity a = TestEnv.launchNext();
        View codeRow = TestEnv.view(a, "mumu_sdk_edittext_layout_2");
        ((EditText) in(TestEnv.view(a, "mumu_sdk_edittext_layout_1"), "mumu_sdk_input_edittext")).setText(mobile);
        in(codeRow, "mumu_sdk_input_sms_btn").performClick();
        TestEnv.waitFor("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.sdk().lastSmsCode(mobile) != null;
            }
        });
        CheckBox box = (CheckBox) TestEnv.view(a, "mumu_sdk_protocol_check_box");
        // The box starts checked, so this one click unchecks it.
        box.performClick();
        assertFalse(box.isChecked());
        String code = TestEnv.sdk().lastSmsCode(mobile);
        ((EditText) in(codeRow, "mumu_sdk_input_edittext")).setText(code);
        // With the box unchecked, submitting the right code is held back: the code stays the last
        // one sent and the callback has not run.
        TestEnv.view(a, "mumu_sdk_input_button").performClick();
        TestEnv.idle();
        // Held back: the code is unused and the game has heard nothing.
        assertNull(got[0]);
        assertEquals(code, TestEnv.sdk().lastSmsCode(mobile));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Agreeing in the dialog lets the held login go on, ticks the box and ends with the
        // callback carrying code 0.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor("the login callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        assertEquals(0, got[0].getCode());
        assertTrue(box.isChecked());
    }

    @Test
    public void titleBarBackAndCloseReachTheScreen() {
        Activity game = TestEnv.initSdk();
        // Opens the web user center for a new mobile, then its settings page; menu row 1 shows the
        // account security page.
        FragmentActivity settings = HostFrameTest.openSettings(HostFrameTest.openWebUserCenter(game, "13700000073"));
        HostFrameTest.tapMenu(settings, 1);
        assertEquals(AccountSecurityFragment.class, TestEnv.topFragment(settings).getClass());
        // Back pops to the settings list inside the same activity, which stays open.
        titleButton(TestEnv.view(settings, "mumu_sdk_title_bar_view"), "mumu_sdk_title_back").performClick();
        assertEquals(UserCenterSettingsFragment.class, TestEnv.topFragment(settings).getClass());
        assertFalse(settings.isFinishing());
        // The settings list has its own title bar id; its close button finishes the activity with
        // RESULT_CANCELED.
        titleButton(TestEnv.view(settings, "mumu_sdk_feedback_title_bar_view"), "mumu_sdk_title_close").performClick();
        TestEnv.idle();
        assertTrue(settings.isFinishing());
        assertEquals(BaseActivityDelegate.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }
}
