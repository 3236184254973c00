/*
 * Drives the checkout through PayFlowTest.Checkout while the test's SdkServer holds each player's
 * coin balance, pay password, orders and SMS codes. Each test seeds the server, clicks through the
 * pages, and polls with await for the next page or order, since every step answers asynchronously.
 * The server side is then pushed by marking the order paid or failed, and the assertions read the
 * result code, the page shown and the balance left. The wallet tests instead start LaunchActivity
 * for a coin recharge and take the checkout it opens next.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ActivityRegistry;
import com.obbedex.services.activity.ResourceHelper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Paying with the SDK coin balance behind the pay password. */
@RunWith(RobolectricTestRunner.class)
public class CoinPayTest {

    /** A checkout for a player holding coins and, if payPassword is not null, a pay password. */
    private static PayFlowTest.Checkout checkout(String mobile, final int coins, final String payPassword) {
        // The price is 6.00 for every checkout built here, so 1000 coins cover it fully while 300
        // coins cover only ¥3 of it, as the tests below assert.
        return new PayFlowTest.Checkout(mobile, "6.00") {
            @Override
            void prepare(Activity game, int uid) {
                // Seeds the server-side state for the uid the Checkout signed in with; a null
                // payPassword leaves the player without one, which the guide test relies on.
                sdk.setCoins(uid, coins);
                if (payPassword != null) {
                    sdk.setPayPassword(uid, payPassword);
                }
            }
        };
    }

    private static void enterPassword(PayFlowTest.Checkout c, String password) {
        ((EditText) c.view("mumu_sdk_pay_psw_input")).setText(password);
        c.click("mumu_sdk_input_button");
    }

    /** A checkout whose order the pay password has turned into a coin order, now polled. */
    private static PayFlowTest.Checkout coinOrder(String mobile) {
        // Unlike aWrongThenTheRightPayPasswordPaysWithCoins this skips the wrong try, so the order
        // comes from the first submit.
        final PayFlowTest.Checkout c = checkout(mobile, 1000, "246810");
        c.click("mumu_sdk_input_button");
        c.await("the pay password page", c.visible("mumu_sdk_pay_psw_input"));
        enterPassword(c, "246810");
        c.await("the coin order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return c.order() != null;
            }
        });
        return c;
    }

    /** Waits until the pay button is enabled again, labelled for a retry. */
    private static void awaitRetry(final PayFlowTest.Checkout c) {
        c.await("the retry button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return c.view("mumu_sdk_input_button").isEnabled();
            }
        });
        assertEquals(c.host.getString(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm")),
                c.text("mumu_sdk_input_button"));
    }

    @Test
    public void aWrongThenTheRightPayPasswordPaysWithCoins() {
        final PayFlowTest.Checkout c = checkout("13700000201", 1000, "246810");
        // 1000 coins cover the 6.00 price, so nothing is left to pay in cash.
        assertEquals("¥0", c.text("mumu_sdk_total_price"));
        c.click("mumu_sdk_input_button");
        c.await("the pay password page", c.visible("mumu_sdk_pay_psw_input"));

        enterPassword(c, "111111");
        // The first wrong password leaves 4 tries, shown in the fail tips text.
        c.await("the tries left", c.visible("mumu_sdk_commit_sdk_pay_pws_fail_tips"));
        assertTrue(c.text("mumu_sdk_commit_sdk_pay_pws_fail_tips").contains("还可尝试4次"));

        enterPassword(c, "246810");
        c.await("the coin order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return c.order() != null;
            }
        });
        // Creating the coin order does not take the coins yet; the balance changes only after the
        // server marks the order paid.
        assertEquals(1000, c.sdk.coins(c.uid));
        c.sdk.markOrderPaid(c.order());
        c.await("the success page", c.visible("mumu_sdk_pay_return_game"));
        c.click("mumu_sdk_pay_return_game");
        assertEquals(0, c.result());
        // 1000 coins minus the 600 that the 6.00 price cost leaves 400, that is 100 coins per
        // yuan.
        assertEquals(400, c.sdk.coins(c.uid));
    }

    @Test
    public void aCoinOrderTheServerFailsLetsThePlayerTryAgain() {
        final PayFlowTest.Checkout c = coinOrder("13700000205");
        c.sdk.markOrderFailed(c.order());
        awaitRetry(c);
        // c.code[0] reads -1 after the failure, and the balance stays at 1000.
        assertEquals(-1, c.code[0]);
        assertEquals(1000, c.sdk.coins(c.uid));
    }

    @Test
    public void aCoinOrderPaidWhileThePageIsInTheBackgroundShowsOnReturn() {
        final PayFlowTest.Checkout c = coinOrder("13700000207");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Stops the page directly through Instrumentation, as when the game goes to the
        // background, without finishing it.
        instrumentation.callActivityOnStop(c.host);
        // A poll round still on its way comes back while the page is stopped.
        final long end = System.currentTimeMillis() + 1000;
        // The condition ignores the page and only lets one second of real time pass, giving an
        // in-flight poll time to answer.
        c.await("a poll round", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // The order is marked paid only while the page is stopped; the checks after onStart still
        // expect the success page.
        c.sdk.markOrderPaid(c.order());
        instrumentation.callActivityOnStart(c.host);
        c.await("the success page", c.visible("mumu_sdk_pay_return_game"));
        c.click("mumu_sdk_pay_return_game");
        assertEquals(0, c.result());
    }

    @Test
    public void aCoinOrderStatusQueryThatFailsLetsThePlayerTryAgain() throws Exception {
        final PayFlowTest.Checkout c = coinOrder("13700000208");
        final String failed = c.host.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_connect_server_fialed"));
        // The count taken before the failure keeps an earlier toast with the same text from ending
        // the wait.
        final int toasts = ShadowToast.shownToastCount();
        // Binding port 0 picks a free local port; once the socket is closed nothing listens there,
        // so requests sent to it fail to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // Redirects the status queries the page keeps sending; the finally block points the
        // property back at the server so later polls and tests reach it.
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        try {
            c.await("a status query that fails", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() > toasts && failed.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            System.setProperty(ServerConfig.SERVER_PROPERTY, c.sdk.origin());
        }
        awaitRetry(c);
    }

    @Test
    public void noTriesLeftLocksThePayButton() {
        final PayFlowTest.Checkout c = checkout("13700000206", 1000, "246810");
        c.click("mumu_sdk_input_button");
        c.await("the pay password page", c.visible("mumu_sdk_pay_psw_input"));
        // Five wrong tries count the tips down from 4 to 0 left, since the first wrong try already
        // shows 4.
        for (int left = 4; left >= 0; left--) {
            enterPassword(c, "111111");
            final String tries = "还可尝试" + left + "次";
            c.await(tries, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return c.text("mumu_sdk_commit_sdk_pay_pws_fail_tips").contains(tries);
                }
            });
        }
        ((EditText) c.view("mumu_sdk_pay_psw_input")).setText("246810");
        // With 0 tries left the button stays disabled even after the right password is typed.
        assertFalse(c.view("mumu_sdk_input_button").isEnabled());
    }

    @Test
    public void coinsPlusCashPaysTheRestByQrCode() {
        final PayFlowTest.Checkout c = checkout("13700000202", 300, "246810");
        // 300 coins pay ¥3 of the 6.00 price, leaving ¥3 for cash.
        assertEquals("¥3", c.text("mumu_sdk_total_price"));
        c.click("mumu_sdk_input_button");
        c.await("the pay password page", c.visible("mumu_sdk_pay_psw_input"));
        enterPassword(c, "246810");
        // After the right password the remaining cash part is paid by QR code rather than by coins
        // alone.
        c.await("the QR code for the cash part", c.visible("mumu_sdk_pay_qrcode_loaded_layout"));
        c.sdk.markOrderPaid(c.sdk.lastOrderId());
        c.await("the success page", c.visible("mumu_sdk_pay_return_game"));
        c.click("mumu_sdk_pay_return_game");
        assertEquals(0, c.result());
        assertEquals(0, c.sdk.coins(c.uid));
    }

    @Test
    public void aCheckoutCreatedAnewForAMixOrderPaysTheRestWithTheMethodPicked() {
        final PayFlowTest.Checkout c = checkout("13700000210", 300, "246810");
        c.click("mumu_sdk_input_button");
        c.await("the pay password page", c.visible("mumu_sdk_pay_psw_input"));
        enterPassword(c, "246810");
        c.await("the QR code for the cash part", c.visible("mumu_sdk_pay_qrcode_loaded_layout"));
        // As the retention page's confirm does: a new checkout, no method row clicked on it.
        ActivityRegistry.getInstance().getActivityApi(c.host).replaceFragment(PayGoodsInfoFragment.newInstance(null, 1), c.host);
        // Idles the test environment so the replacement checkout can load before the QR code is
        // polled for.
        TestEnv.idle();
        c.await("the QR code again", c.visible("mumu_sdk_pay_qrcode_loaded_layout"));
        c.sdk.markOrderPaid(c.sdk.lastOrderId());
        c.await("the success page", c.visible("mumu_sdk_pay_return_game"));
        c.click("mumu_sdk_pay_return_game");
        assertEquals(0, c.result());
    }

    @Test
    public void withoutAPayPasswordTheGuideLeadsToSettingOne() {
        final PayFlowTest.Checkout c = checkout("13700000203", 1000, null);
        // The pay user, loaded after login, tells the checkout that no pay password is set.
        c.await("the pay user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payUser() != null;
            }
        });
        c.click("mumu_sdk_input_button");
        c.await("the guide", c.visible("mumu_sdk_psw_set_btn"));
        // The pay button leads to PayPswGuideFragment when the loaded profile has no pay password
        // set.
        assertTrue(TestEnv.topFragment(c.host) instanceof PayPswGuideFragment);
        c.click("mumu_sdk_psw_set_btn");
        c.await("the identity check", c.visible("mumu_sdk_edittext_layout_2"));
        inLayout(c, "mumu_sdk_edittext_layout_2", "mumu_sdk_input_sms_btn").performClick();
        c.await("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server records the SMS code it sent to the mobile, letting the test type it
                // back in.
                return c.sdk.lastSmsCode("13700000203") != null;
            }
        });
        input(c, "mumu_sdk_edittext_layout_2").setText(c.sdk.lastSmsCode("13700000203"));
        c.click("mumu_sdk_input_button");
        c.await("the new pay password page", c.visible("mumu_sdk_edittext_layout_1"));
        // The new password goes into both edit layouts with the same value.
        input(c, "mumu_sdk_edittext_layout_1").setText("135790");
        input(c, "mumu_sdk_edittext_layout_2").setText("135790");
        c.click("mumu_sdk_input_button");
        // Setting the password ends the flow with result 9002 instead of a payment, and the loaded
        // profile now reports a pay password.
        assertEquals(9002, c.result());
        assertTrue(payUser().isSetPayPsw());
    }

    private static View inLayout(PayFlowTest.Checkout c, String layout, String id) {
        // Several layouts reuse the same inner ids such as mumu_sdk_input_edittext, so the child
        // is looked up inside the named container instead of the whole page.
        return c.view(layout).findViewById(ResourceHelper.getResourceId("id", id));
    }

    private static EditText input(PayFlowTest.Checkout c, String layout) {
        return (EditText) inLayout(c, layout, "mumu_sdk_input_edittext");
    }

    private static UserProfile payUser() {
        // Looks up the pay profile of the currently signed-in uid; it is null until loaded, which
        // the guide test waits out.
        return UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
    }

    /** The wallet's custom amount page, opened by a new player. */
    private static Activity customAmount(String mobile) {
        Activity game = TestEnv.initSdk();
        TestEnv.login(game, mobile);
        Intent intent = new Intent().setComponent(new ComponentName(game, "com.obbedex.services.activity.LaunchActivity"));
        // launch_type 3 with launch_action coin_recharge is what makes LaunchActivity open the
        // wallet here.
        intent.putExtra("launch_type", 3);
        intent.putExtra("launch_action", "coin_recharge");
        final Activity wallet = TestEnv.launch(intent);
        // The custom-amount button is found by its label 自定义金额, searched through the whole decor
        // view.
        TestEnv.waitFor("the custom amount choice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button(wallet.getWindow().getDecorView(), "自定义金额") != null;
            }
        });
        button(wallet.getWindow().getDecorView(), "自定义金额").performClick();
        TestEnv.idle();
        return wallet;
    }

    @Test
    public void aCustomAmountFromTheWalletRechargesCoins() {
        Activity wallet = customAmount("13700000204");
        int uid = TestEnv.sdk().uidOfMobile("13700000204");
        ((EditText) TestEnv.view(wallet, "mumu_sdk_custom_pay_platform_coin_count")).setText("12");
        // 12 entered shows as 1200 coins, the same 100 coins per yuan that the coin-pay tests
        // spend.
        assertEquals("1200Mu币", ((TextView) TestEnv.view(wallet, "mumu_sdk_custom_pay_platform_coin_result")).getText().toString());
        TestEnv.view(wallet, "mumu_sdk_input_button").performClick();

        // Clicking the input button starts the checkout activity, wrapped here with the known uid.
        final PayFlowTest.Checkout c = new PayFlowTest.Checkout((FragmentActivity) TestEnv.launchNext(), uid);
        // The coin section is hidden for a recharge, so it is paid fully with the picked method.
        assertEquals(View.GONE, c.view("mumu_sdk_coin_container").getVisibility());
        c.payWith("payment_alipay_qrcode");
        c.sdk.markOrderPaid(c.sdk.lastOrderId());
        c.await("the recharge result", c.visible("mumu_sdk_chage_pws_btn"));
        c.click("mumu_sdk_chage_pws_btn");
        assertTrue(c.host.isFinishing());
        // The balance ends at the 1200 coins shown on the wallet page.
        assertEquals(1200, c.sdk.coins(uid));
    }

    @Test
    public void anAmountEditedWhileTheOrderIsOnItsWayIsNotTheOnePaid() {
        Activity wallet = customAmount("13700000209");
        int uid = TestEnv.sdk().uidOfMobile("13700000209");
        EditText amount = (EditText) TestEnv.view(wallet, "mumu_sdk_custom_pay_platform_coin_count");
        amount.setText("12");
        TestEnv.view(wallet, "mumu_sdk_input_button").performClick();
        amount.setText("13");
        PayFlowTest.Checkout c = new PayFlowTest.Checkout((FragmentActivity) TestEnv.launchNext(), uid);
        // Both price fields still show 12, so the amount is taken at the click and the later edit
        // to 13 does not reach the order.
        assertTrue(c.text("mumu_sdk_pay_price").contains("12"));
        assertTrue(c.text("mumu_sdk_total_price").contains("12"));
    }

    private static Button button(View v, String text) {
        // Depth-first search of the view tree for a Button whose text equals the label exactly;
        // null when none matches.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
