/*
 * Drives the game's pay call end to end under Robolectric. Each test builds a Checkout, which
 * creates a player on the shared SdkServer, lets a subclass seed server state in prepare, logs in,
 * calls MuMuApi pay and waits on the launched host until the checkout has its methods and total.
 * Tests then click views by resource name, change the order on the server (paid, failed, coupons,
 * offers) and wait, with the main looper's clock moving, for a page or for the code the game's
 * callback receives. Server settings that a test switches are put back in finally blocks, because
 * later tests use the same server. The last tests call the channel, status-poll and matrix-query
 * classes directly.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ActivityRegistry;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.standin.SdkServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game's pay call through the checkout and the QR channels to the code the game gets. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    /** One game order on its checkout screen, as LaunchActivity hosts it. */
    static class Checkout {
        /**
         * Field initializers run before the constructor body, so sdk is already set when the
         * constructor calls prepare, including from an overriding subclass.
         */
        final SdkServer sdk = TestEnv.sdk();
        /**
         * The nanoTime suffix keeps each order id distinct on the shared server, so order() finds
         * this checkout's order and not one from an earlier test.
         */
        final String appOrderId = "G-" + System.nanoTime();
        /**
         * One-element array so the anonymous pay callback can write it; -1 means no callback yet,
         * and result() waits until it changes.
         */
        final int[] code = {-1};
        final int uid;
        final FragmentActivity host;

        /** A new player, set up by prepare and logged in, pays price yuan. */
        Checkout(String mobile, String price) {
            // The order matters: the user must exist before prepare seeds state for its uid, and
            // prepare runs before login and pay, so the checkout loads already-seeded coupons,
            // offers and method switches.
            Activity game = TestEnv.initSdk();
            uid = sdk.createUser(mobile, null);
            prepare(game, uid);
            TestEnv.login(game, mobile);
            MuMuApi.getInstance().pay(game, appOrderId, "gem60", "60 gems", price, "http://game.example/notify",
                    "extra", "s1", "r1", new MuMuPayCallback() {
                        @Override
                        public void onFinished(int c) {
                            code[0] = c;
                        }
                    });
            // The pay call only queues the SDK's host activity; launchNext starts it so the
            // checkout fragment can be found through host.
            host = TestEnv.launchNext();
            awaitCheckout();
        }

        /** A checkout the SDK opened on its own (a coin recharge) for the logged-in player uid. */
        Checkout(FragmentActivity host, int uid) {
            // No pay call is made here, so code stays -1 unless a test sets it itself.
            this.host = host;
            this.uid = uid;
            awaitCheckout();
        }

        /** Waits for the methods and for the total, which the coupon and gift card answers settle. */
        void awaitCheckout() {
            await("the checkout", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Both parts are needed: the goods container shows before the coupon and gift
                    // card answers fill the total, and a test reading the price too early would
                    // see an empty string.
                    return visible("mumu_sdk_goods_info_container").call() && text("mumu_sdk_total_price").length() > 0;
                }
            });
        }

        /**
         * Empty by default; tests override it to set up the server for uid after the user exists
         * and before login.
         */
        void prepare(Activity game, int uid) {
        }

        View view(String id) {
            return TestEnv.view(host, id);
        }

        String text(String id) {
            return ((TextView) view(id)).getText().toString();
        }

        void click(String id) {
            view(id).performClick();
            TestEnv.idle();
        }

        PayMethodView method(String key) {
            // Only visible children count, so a method the server switched off returns null even
            // if its view is still in the container; the cast assumes every child is a
            // PayMethodView.
            ViewGroup methods = (ViewGroup) view("mumu_sdk_pay_methods_container");
            for (int i = 0; i < methods.getChildCount(); i++) {
                PayMethodView m = (PayMethodView) methods.getChildAt(i);
                if (m.getVisibility() == View.VISIBLE && key.equals(m.getPayMethodKey())) {
                    return m;
                }
            }
            return null;
        }

        /** Picks a method and presses pay; waits for the QR image when the method shows one. */
        void payWith(String key) {
            // method returns null for a key the checkout doesn't offer, so paying with such a key
            // fails here with a NullPointerException.
            method(key).performClick();
            click("mumu_sdk_input_button");
            // Only the QR methods, whose keys end in "qrcode", show a code to wait for; other
            // methods return right after the button press.
            if (key.endsWith("qrcode")) {
                await("the QR code", visible("mumu_sdk_pay_qrcode_loaded_layout"));
            }
        }

        String order() {
            return sdk.orderIdByAppOrderId(appOrderId);
        }

        /** Plays the system re-creating the top screen: a new instance from its arguments alone. */
        void rebuildTop() {
            // The new instance gets only the old one's arguments, so anything the page kept in
            // fields is lost; the rebuild tests check that the page can restore itself from its
            // arguments alone.
            Fragment top = TestEnv.topFragment(host);
            Fragment again = Fragment.instantiate(host, top.getClass().getName(), top.getArguments());
            ActivityRegistry.getInstance().getActivityApi(host).replaceFragment(again, host);
            TestEnv.idle();
        }

        /** Answers the stop-paying question with yes. */
        void leave() {
            // Back opens the stop-paying dialog, and its positive button confirms; the latest
            // dialog is assumed to be an AlertDialog. When a retention offer is set up, confirming
            // leads to the offer page instead of closing.
            host.onBackPressed();
            TestEnv.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnv.idle();
        }

        int result() {
            await("the game's pay callback", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Any code other than -1 ends the wait, including 0 for paid.
                    return code[0] != -1;
                }
            });
            return code[0];
        }

        Callable<Boolean> visible(final String id) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View v = view(id);
                    // isShown is true only when the view and all its ancestors are visible and
                    // attached; a null view means the id is not in the current hierarchy.
                    return v != null && v.isShown();
                }
            };
        }

        /** Waits with the main looper's clock following real time, so timed posts (the coin poll) run. */
        void await(String what, final Callable<Boolean> condition) {
            TestEnv.waitFor(what, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Each poll moves the main looper's clock 20 ms before testing the condition,
                    // so delayed posts such as the status poll become due and run while the test
                    // waits.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    return condition.call();
                }
            });
        }
    }

    @Test
    public void checkoutShowsTheOrderAndTheMethodsTheServerOffers() {
        Checkout c = new Checkout("13700000101", "6.00") {
            @Override
            void prepare(Activity game, int uid) {
                // Switched off before login, so the checkout never lists it; the finally block
                // switches it back on.
                sdk.setPayMethodEnabled("payment_weixin_h5", false);
            }
        };
        try {
            assertEquals("60 gems", c.text("mumu_sdk_pay_item_name"));
            assertTrue(c.text("mumu_sdk_pay_price").contains("6.00"));
            assertTrue(c.text("mumu_sdk_total_price").contains("6.00"));
            assertNotNull(c.method("payment_alipay_app"));
            assertNotNull(c.method("payment_weixin_qrcode"));
            assertNull(c.method("payment_weixin_h5"));
            // The Alipay QR method is the one selected when the checkout opens.
            assertTrue(c.method("payment_alipay_qrcode").isSelected());
        } finally {
            c.sdk.setPayMethodEnabled("payment_weixin_h5", true);
        }
    }

    @Test
    public void withEveryCashMethodOffTheCheckoutSaysSoAndOffersNoPay() {
        String[] cash = {"payment_alipay_app", "payment_alipay_qrcode", "payment_weixin_qrcode", "payment_weixin_h5"};
        for (String key : cash) {
            // This runs before the Checkout exists, so the method list the checkout loads is
            // already empty.
            TestEnv.sdk().setPayMethodEnabled(key, false);
        }
        try {
            Checkout c = new Checkout("13700000108", "6.00") {
                @Override
                void awaitCheckout() {
                    await("the no pay methods text", visible("mumu_sdk_empty_pay_methods_view"));
                }
            };
            // With nothing to pay with, the pay button stays hidden.
            assertFalse(c.view("mumu_sdk_input_button").isShown());
        } finally {
            for (String key : cash) {
                TestEnv.sdk().setPayMethodEnabled(key, true);
            }
        }
    }

    @Test
    public void qrCodeStaysUnpaidWhilePollingAndLeavingCancels() {
        final Checkout c = new Checkout("13700000102", "6.00");
        c.payWith("payment_weixin_qrcode");
        ImageView qr = (ImageView) c.view("mumu_sdk_pay_qrcode");
        // The code is drawn as a bitmap once loaded, not left as a placeholder.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        // One status query round (every 5 s) answers unpaid: the code stays up, nothing is reported.
        final long end = System.currentTimeMillis() + 5500;
        c.await("a polling round", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertTrue(c.view("mumu_sdk_pay_qrcode_loaded_layout").isShown());
        // Still unpaid after a round: no code has reached the game, and the server agrees.
        assertEquals(-1, c.code[0]);
        assertEquals(SdkServer.STATUS_UNPAID, c.sdk.orderStatus(c.order()));

        c.leave();
        // Leaving an unpaid QR order reports 9002 to the game.
        assertEquals(9002, c.result());
    }

    @Test
    public void anOrderMarkedPaidReachesTheGameAsPaid() {
        final Checkout c = new Checkout("13700000103", "6.00");
        c.payWith("payment_alipay_qrcode");
        // The server flips the order; the page's status poll picks this up and shows the success
        // page.
        c.sdk.markOrderPaid(c.order());
        c.await("the success page", c.visible("mumu_sdk_pay_return_game"));
        // The success page alone doesn't report anything; the game gets 0 only after the return
        // button is pressed.
        assertEquals(-1, c.code[0]);
        c.click("mumu_sdk_pay_return_game");
        assertEquals(0, c.result());
    }

    @Test
    public void leavingShowsTheRetentionOfferWhoseCouponComesBackToTheCheckout() {
        final Checkout c = new Checkout("13700000104", "6.00") {
            @Override
            void prepare(Activity game, int uid) {
                sdk.setRetentionOffer(2, "Stay for 1 yuan off", "Welcome back", 100, 9.5, 600);
            }
        };
        try {
            // The first leave shows the retention offer instead of closing the checkout.
            c.leave();
            c.await("the retention offer", c.visible("mumu_sdk_pay_retention_confirm_btn"));
            assertEquals("Stay for 1 yuan off", c.text("mumu_sdk_pay_retention_title"));
            c.click("mumu_sdk_pay_retention_confirm_btn");
            // Accepting the offer goes back to the checkout with its coupon applied: 6.00 becomes
            // 5.00.
            c.awaitCheckout();
            assertEquals("¥5.00", c.text("mumu_sdk_total_price"));
            assertEquals(-1, c.code[0]);
            // The second leave ends the order, and the game gets 9002.
            c.leave();
            assertEquals(9002, c.result());
        } finally {
            c.sdk.clearRetentionOffer();
        }
    }

    @Test
    public void thePickedCouponIsDeductedAndSpentWithThePaidOrder() {
        final String[] coupons = new String[2];
        final Checkout c = new Checkout("13700000105", "6.00") {
            @Override
            void prepare(Activity game, int uid) {
                // Two coupons worth 200 and 100; the checkout picks the larger on its own, so the
                // total first settles at ¥4.00 (6.00 − 2.00).
                coupons[0] = sdk.addCoupon(uid, "2 yuan off", 200, 0, 4102444800L);
                coupons[1] = sdk.addCoupon(uid, "1 yuan off", 100, 0, 4102444800L);
            }
        };
        c.await("the best coupon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "¥4.00".equals(c.text("mumu_sdk_total_price"));
            }
        });
        c.click("mumu_sdk_pay_coupon_extra_Layout");
        final ListView list = (ListView) c.view("mumu_sdk_coupon_list_view");
        c.await("the coupon list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        // Position 1 is the second row; the total then reads ¥5.00, so that row is the 100 coupon.
        list.performItemClick(null, 1, 1);
        c.await("the checkout", c.visible("mumu_sdk_goods_info_container"));
        assertEquals("¥5.00", c.text("mumu_sdk_total_price"));

        c.payWith("payment_alipay_qrcode");
        c.sdk.markOrderPaid(c.order());
        c.await("the success page", c.visible("mumu_sdk_pay_return_game"));
        // After the paid order, the picked coupon has status 2 and the unpicked one still has
        // status 1.
        assertEquals(2, c.sdk.couponStatus(c.uid, coupons[1]));
        assertEquals(1, c.sdk.couponStatus(c.uid, coupons[0]));
    }

    @Test
    public void anOrderTheServerFailsShowsTheFailurePageAndReachesTheGameAsFailed() {
        final Checkout c = new Checkout("13700000106", "6.00");
        c.payWith("payment_weixin_qrcode");
        // The server marks the order failed; the page's poll then shows the failure page.
        c.sdk.markOrderFailed(c.order());
        c.await("the failure page", c.visible("mumu_sdk_pay_return_game"));
        // The failure page shows this fixed message text.
        assertEquals("支付失败", c.text("mumu_sdk_pay_result_msg"));
        c.click("mumu_sdk_pay_return_game");
        // As with success, the failure code reaches the game only when the return button is
        // pressed.
        assertEquals(PayResultState.FAILED.getCode(), c.result());
    }

    @Test
    public void anOrderTheSdkCannotTakeIsCancelledAtOnce() {
        // Before any login.
        Activity game = TestEnv.initSdk();
        final int[] code = {-1};
        MuMuPayCallback callback = new MuMuPayCallback() {
            @Override
            public void onFinished(int c) {
                code[0] = c;
            }
        };
        // No user is logged in yet, so the SDK cancels the order: once the host launches, the
        // callback already holds 9002.
        MuMuApi.getInstance().pay(game, "G-early", "gem60", "60 gems", "6.00", "http://game.example/notify",
                "", "s1", "r1", callback);
        TestEnv.launchNext();
        assertEquals(9002, code[0]);

        // Logged in, but the order names no notify URL.
        TestEnv.login(game, "13700000107");
        // Reset so that the second assertion reads only the second call's code.
        code[0] = -1;
        // An empty notify URL is refused the same way, with 9002.
        MuMuApi.getInstance().pay(game, "G-no-url", "gem60", "60 gems", "6.00", "", "", "s1", "r1", callback);
        TestEnv.launchNext();
        assertEquals(9002, code[0]);
    }

    /** The pay channels' init result: success with the channels that reported, failure with none. */
    @Test
    public void channelInitIsASuccessOnlyWithChannelsThatReported() {
        // A plain activity with no SDK set up; only the channel manager is exercised.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] result = new Object[2];
        InitCallback callback = new InitCallback() {
            @Override
            public void initCallBack(int code, String message, PayChannel[] channels) {
                // The code and message are joined into one string so each case needs a single
                // assertion.
                result[0] = code + " " + message;
                result[1] = channels;
            }
        };
        ChannelManager manager = new DefaultChannelManager();
        // With no channels registered, init reports code 0 and the message "fail".
        manager.channelMap.clear();
        manager.initChannels(game, new SdkConfig(), callback);
        assertEquals("0 fail", result[0]);

        // A single channel that reports code 1 with itself makes init report "1 success" and pass
        // that channel on.
        manager.channelMap.put(PayChannel.EPAY, new EmptyPayService() {
            @Override
            public void startAction(Context context, InitCallback initCallback) {
                initCallback.initCallBack(1, "", new PayChannel[]{PayChannel.EPAY});
            }
        });
        manager.initChannels(game, new SdkConfig(), callback);
        assertEquals("1 success", result[0]);
        assertEquals(PayChannel.EPAY, ((PayChannel[]) result[1])[0]);
    }

    @Test
    public void aQrPageRebuiltFromItsArgumentsShowsTheCodeAgain() {
        final Checkout c = new Checkout("13700000109", "6.00");
        c.payWith("payment_weixin_qrcode");
        // The QR page is re-created from its arguments and must fetch and show the code again.
        c.rebuildTop();
        c.await("the rebuilt page's QR code", c.visible("mumu_sdk_pay_qrcode_loaded_layout"));
        c.leave();
        assertEquals(9002, c.result());
    }

    @Test
    public void aResultPageRebuiltFromItsArgumentsKeepsTheResult() {
        final Checkout c = new Checkout("13700000110", "6.00");
        c.payWith("payment_weixin_qrcode");
        c.sdk.markOrderFailed(c.order());
        c.await("the failure page", c.visible("mumu_sdk_pay_return_game"));
        // The result page rebuilt from its arguments still shows the failure text, and its button
        // still reports the failed code.
        c.rebuildTop();
        assertEquals("支付失败", c.text("mumu_sdk_pay_result_msg"));
        c.click("mumu_sdk_pay_return_game");
        assertEquals(PayResultState.FAILED.getCode(), c.result());
    }

    /** Records the code a matrix pay handler reports. */
    private static ResultCallback recorder(final int[] code) {
        // Keeps only the code and ignores the message and the channel order number.
        return new ResultCallback() {
            @Override
            public void onResultReceived(int c, String msg, String channelOrderNo) {
                code[0] = c;
            }
        };
    }

    @Test
    public void aQrOrderOnANonActivityContextReportsFailure() {
        int[] code = {-1};
        // The application context is not an Activity, so no QR dialog can be shown; the handler
        // reports 0.
        new AliPayChannel().showQrDialog(TestEnv.app(), null, new MatrixOrderResult(), recorder(code));
        TestEnv.idle();
        assertEquals(0, code[0]);
    }

    @Test
    public void aStatusRoundGivenNoOrderListReportsTheResultUnknown() {
        int[] code = {-1};
        MatrixOrderResult order = new MatrixOrderResult();
        order.orderId = "M1";
        order.appOrderId = "G1";
        // A status round that gets a null order list reports code 2 instead of waiting for another
        // round.
        new StatusOrderQueryCallback(new StatusPollRunnable(new AliPayChannel(), order, TestEnv.app(), recorder(code),
                null)).onResults(null);
        TestEnv.idle();
        assertEquals(2, code[0]);
    }

    @Test
    public void aMatrixQueryAnsweredWithNoOrdersStillReachesItsCallback() throws Exception {
        TestEnv.initSdk();
        // Port 0 lets the system pick a free port; every path gets code 1000 with an empty orders
        // array.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "{\"code\":1000,\"orders\":[]}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // The property sends requests to the local server instead of the configured host; the
        // finally block points it back at the SdkServer's origin for later tests.
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            SdkConfig config = new SdkConfig();
            config.setHost("sdk.service.example");
            config.setAppId(TestEnv.APP_ID);
            config.setAppKey(TestEnv.APP_KEY);
            AliPayChannel channel = new AliPayChannel();
            channel.initConfig(config);
            MatrixOrderResult order = new MatrixOrderResult();
            order.orderId = "M1";
            final List<?>[] got = new List<?>[1];
            // The callback gets a list, possibly empty, never null here: the wait below only ends
            // on a non-null value, and the assertion checks that it is empty.
            channel.queryMatrixOrder(order, new ListResultCallback() {
                @Override
                public void onResults(List<ExtraCounter> results) {
                    got[0] = results;
                }
            });
            TestEnv.waitFor("the query's callback", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return got[0] != null;
                }
            });
            assertTrue(got[0].isEmpty());
        } finally {
            System.setProperty(ServerConfig.SERVER_PROPERTY, TestEnv.sdk().origin());
            server.stop(0);
        }
    }
}
