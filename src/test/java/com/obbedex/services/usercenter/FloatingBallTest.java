/*
 * Tests the floating ball, the H5 user center it opens and that page's bridge calls into the SDK.
 * openH5UserCenter logs in, clicks the ball and launches the H5LaunchActivity the click starts.
 * TestEnv.callPage invokes a bridge method on the page's root view and returns its answer, "0"
 * when accepted and "-1" when refused. clickMenu and str let other tests click user-center menu
 * rows by string resource id, which the list also uses as item id. Each test makes its bridge
 * calls in order on the one page it opened.
 */
package com.obbedex.services.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.AccountSecurityFragment;
import com.obbedex.services.external.hex.MessageFragment;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.SwitchAccountFragment;
import com.obbedex.services.external.hex.UserCenterSettingsFragment;
import com.obbedex.services.view.FloatingBallManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The floating ball, the H5 user center it opens and the bridge calls its page makes. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    /** Logs in, clicks the ball and returns the H5 user center it opened. */
    static Activity openH5UserCenter(Activity game, String mobile) {
        TestEnv.login(game, mobile);
        // The ball only exists after login; it must be visible and attached to a parent container.
        FloatingBallManager.FloatingView ball = FloatingBallManager.getInstance().getFloatingView();
        assertEquals(View.VISIBLE, ball.getView().getVisibility());
        assertTrue(ball.getContainer().getParent() != null);
        ball.getView().performClick();
        Intent intent = TestEnv.nextStarted();
        assertEquals("com.obbedex.services.activity.H5LaunchActivity", intent.getComponent().getClassName());
        return TestEnv.launch(intent);
    }

    static void clickMenu(Activity a, int title) {
        ListView list = (ListView) TestEnv.view(a, "mumu_sdk_uc_message_list");
        for (int i = 0; i < list.getCount(); i++) {
            // Menu rows are matched by item id, which is the title's string resource id.
            if (list.getItemIdAtPosition(i) == title) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, title);
                TestEnv.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static int str(String name) {
        return ResourceHelper.getResourceId("string", name);
    }

    @Test
    public void ballOpensTheH5UserCenterWhosePageReachesTheSdk() throws Exception {
        Activity game = TestEnv.initSdk();
        Activity h5 = openH5UserCenter(game, "13900000101");
        View root = h5.getWindow().getDecorView();
        // The page must load the entry URL stored in MuMuPrefs.
        assertEquals(MuMuPrefs.getEntryUrl(), shadowOf(TestEnv.findWebView(root)).getLastLoadedUrl());

        assertEquals("0", TestEnv.callPage(root, "goToMessagePage"));
        FragmentActivity messages = TestEnv.launch(TestEnv.nextStarted());
        assertTrue(TestEnv.topFragment(messages) instanceof MessageFragment);

        // Feedback leaves the SDK as an ACTION_VIEW intent for the help page.
        assertEquals("0", TestEnv.callPage(root, "goToFeedbackPage", "page"));
        Intent feedback = TestEnv.nextStarted();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("https://help.example/sdkhelp", feedback.getDataString());

        JSONObject pay = new JSONObject().put("app_order_id", "web-1").put("product_id", "p1")
                .put("product_name", "Gems").put("price", "6.00").put("callback_url", "http://127.0.0.1/cb")
                .put("pay_type", "1").put("pay_coin", "0").put("free_coin", "0");
        assertEquals("0", TestEnv.callPage(root, "hostPay", pay));
        // payOnCheckout pays on the checkout that hostPay opened and returns that activity.
        Activity checkout = TestEnv.payOnCheckout();
        assertEquals("web-1", checkout.getIntent().getStringExtra("app_order_id"));
        assertEquals("6.00", checkout.getIntent().getStringExtra("price"));
        // Android hands the checkout's result to the page that opened it.
        shadowOf(h5).receiveResult(checkout.getIntent(), shadowOf(checkout).getResultCode(),
                shadowOf(checkout).getResultIntent());
        TestEnv.idle();
        String js = shadowOf(TestEnv.findWebView(root)).getLastEvaluatedJavascript();
        // The page learns the outcome through an onPayResult call that names the order.
        assertTrue(js, js.startsWith("onPayResult(") && js.contains("web-1"));
        // An order without the other fields is refused, and so is a pay_type of "qr".
        assertEquals("-1", TestEnv.callPage(root, "hostPay", new JSONObject().put("app_order_id", "web-2")));
        assertEquals("-1", TestEnv.callPage(root, "hostPay", pay.put("app_order_id", "web-3").put("pay_type", "qr")));
        // Refused payments must leave the web page showing.
        assertTrue(((View) TestEnv.findWebView(root).getParent()).isShown());

        assertEquals("0", TestEnv.callPage(root, "closeWindow"));
        assertTrue(h5.isFinishing());
    }

    @Test
    public void webviewLinksOfThePageOpenOnlyTheSdkServersPages() {
        Activity game = TestEnv.initSdk();
        Activity h5 = openH5UserCenter(game, "13900000103");
        WebView web = TestEnv.findWebView(h5.getWindow().getDecorView());
        String elsewhere = "https://pages.elsewhere.example/account";
        // A webview link to another origin is consumed but must start nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mumu://sdk/webview?url=" + Uri.encode(elsewhere)));
        assertNull(TestEnv.nextStarted());
        String vip = TestEnv.sdk().origin() + "/h5/vip";
        // A page under the server's origin is opened, with its address passed in the "url" extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mumu://sdk/webview?url=" + Uri.encode(vip)));
        assertEquals(vip, TestEnv.nextStarted().getStringExtra("url"));
        assertEquals("0", TestEnv.callPage(h5.getWindow().getDecorView(), "closeWindow"));
    }

    @Test
    public void settingsOpenTheirPagesAndLogOutToTheGame() {
        Activity game = TestEnv.initSdk();
        final int[] logout = new int[1];
        // Records the code the game's onLogout receives.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void isShowingSdkUI(boolean showing) {
            }

            @Override
            public void onLogout(int code) {
                logout[0] = code;
            }
        });
        Activity h5 = openH5UserCenter(game, "13900000102");
        assertEquals("0", TestEnv.callPage(h5.getWindow().getDecorView(), "goToSettingPage"));
        FragmentActivity settings = TestEnv.launch(TestEnv.nextStarted());
        assertTrue(TestEnv.topFragment(settings) instanceof UserCenterSettingsFragment);

        clickMenu(settings, str("mumu_sdk_user_center_switch_account"));
        assertTrue(TestEnv.topFragment(settings) instanceof SwitchAccountFragment);
        // Back returns to the settings page after each sub-page.
        settings.onBackPressed();
        assertTrue(TestEnv.topFragment(settings) instanceof UserCenterSettingsFragment);
        clickMenu(settings, str("mumu_sdk_user_center_bind_account_and_set_password"));
        assertTrue(TestEnv.topFragment(settings) instanceof AccountSecurityFragment);
        settings.onBackPressed();
        assertTrue(TestEnv.topFragment(settings) instanceof UserCenterSettingsFragment);

        clickMenu(settings, str("mumu_sdk_exit_login"));
        // Confirms the exit dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor("the game's logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logout[0] != 0;
            }
        });
        // Logout must report code 204 to the game, remove the ball, finish the H5 page and start
        // the login page with launch_type 1 and the last mobile as prefer_mobile.
        assertEquals(204, logout[0]);
        assertNull(FloatingBallManager.getInstance().getFloatingView());
        assertTrue(h5.isFinishing());
        Intent login = TestEnv.nextStarted();
        assertEquals(1, login.getIntExtra("launch_type", 0));
        assertEquals("13900000102", login.getStringExtra("prefer_mobile"));
    }
}
