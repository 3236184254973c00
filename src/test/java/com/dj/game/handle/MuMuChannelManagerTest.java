/*
 * Drives MuMu_ChannelManager end to end under Robolectric, with TestEnv supplying the SDK, the
 * aggregator and page helpers. Every DJ callback and user listener event is appended to heard as a
 * short string. next waits for and removes the oldest entry, so each test asserts callbacks in the
 * order they arrive. init and login are the shared preconditions: init must succeed before login,
 * and login fills user through loginCallBack.
 */
package com.dj.game.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dj.tools.manager.DJ_ExitCallback;
import com.dj.tools.manager.DJ_GameRoleInfo;
import com.dj.tools.manager.DJ_InitCallback;
import com.dj.tools.manager.DJ_LoginCallBack;
import com.dj.tools.manager.DJ_Notice;
import com.dj.tools.manager.DJ_PayCallBack;
import com.dj.tools.manager.DJ_PayParams;
import com.dj.tools.manager.DJ_User;
import com.dj.tools.manager.DJ_UserListener;
import com.obbedex.services.TestEnv;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.standin.AggregatorServer;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The adapter as the aggregator's host drives it: MuMu_ChannelManager -> Api -> MuMuApi -> stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MuMuChannelManagerTest {

    /**
     * A singleton shared by all tests, which is why setUp registers a fresh user listener on it
     * each time.
     */
    private final MuMu_ChannelManager channelManager = MuMu_ChannelManager.getInstance();
    private final List<String> heard = new ArrayList<String>();
    private Activity game;
    private DJ_User user;

    private final DJ_LoginCallBack loginCallBack = new DJ_LoginCallBack() {
        @Override
        public void onLoginSuccess(DJ_User u) {
            user = u;
            heard.add("login ok");
        }

        @Override
        public void onLoginFailed(int code, String msg) {
            heard.add("login failed " + code + " " + msg);
        }
    };

    private final DJ_PayCallBack payCallBack = new DJ_PayCallBack() {
        @Override
        public void onPayCallback(int code, String msg) {
            heard.add("pay " + code);
        }
    };

    @Before
    public void setUp() {
        // Each test starts from a killed MuMuApi and a new game Activity; the listener writes into
        // this instance's heard list.
        TestEnv.sdk();
        TestEnv.aggregator();
        TestEnv.settle();
        MuMuApi.getInstance().kill();
        TestEnv.newProcess();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        channelManager.setUserListener(new DJ_UserListener() {
            @Override
            public void onLogout(int code, String msg) {
                heard.add("logout " + code + " " + msg);
            }

            @Override
            public void onSwitchUser(DJ_User u, int code) {
                heard.add("switch");
            }
        });
    }

    /** Waits until the game heard something, and returns it (oldest first). */
    private String next() {
        TestEnv.waitFor("a DJ callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        // Removing the entry means the next call sees the following callback, not the same one
        // again.
        return heard.remove(0);
    }

    private void init() {
        channelManager.appInit(game, true, new DJ_InitCallback() {
            @Override
            public void onSuccess(String msg) {
                heard.add("init ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                heard.add("init failed " + code + " " + msg);
            }
        });
        // init ok must be the first thing heard, so any earlier callback fails the test here.
        assertEquals("init ok", next());
    }

    private void login(String mobile) {
        channelManager.doLogin(game, loginCallBack);
        // TestEnv.smsLogin completes the login page for that number; login ok then confirms that
        // user was set by loginCallBack.
        TestEnv.smsLogin(mobile);
        assertEquals("login ok", next());
    }

    /**
     * Builds the MuMuLoginInfo the SDK handler receives, so tests can inject a login result
     * straight into MuMuApiImpl's handler without the login page.
     */
    private static MuMuLoginInfo channelLogin(int code, String msg, String uid, String token) {
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setCode(code);
        info.setMsg(msg);
        info.setUid(uid);
        info.setGameUserToken(token);
        return info;
    }

    @Test
    public void initThenLoginExchangesTheChannelTokenForADjUserAndShowsTheNotice() {
        init();
        // The notice URL is set only around the login and cleared in finally, so later tests see
        // no notice.
        TestEnv.aggregator().setNotice("http://127.0.0.1/notice");
        try {
            login("13700000001");
        } finally {
            TestEnv.aggregator().setNotice("");
        }
        // The DJ user id must be the one the aggregator assigned to that channel user id. The
        // channel user id is "G" followed by the SDK uid of the mobile; for example, uid 42 gives
        // "G42".
        assertEquals(TestEnv.aggregator().userIdOf(user.getChannelUserId()), user.getUserId());
        assertEquals("G" + TestEnv.sdk().uidOfMobile("13700000001"), user.getChannelUserId());
        assertTrue(user.getToken().length() > 0 && user.getChannelToken().length() > 0);
        // After login the notice page is started with the URL as its "url" extra.
        Intent notice = TestEnv.nextStarted();
        assertEquals(DJ_Notice.class.getName(), notice.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice", notice.getStringExtra("url"));
    }

    @Test
    public void rejectedPrivacyPageFailsInit() {
        // A current agreement time and terms text make init open the privacy page; finally
        // restores 0 and "" for later tests.
        TestEnv.sdk().setAgreement(System.currentTimeMillis() / 1000, "terms");
        try {
            channelManager.appInit(game, true, new DJ_InitCallback() {
                @Override
                public void onSuccess(String msg) {
                    heard.add("init ok");
                }

                @Override
                public void onFailed(int code, String msg) {
                    heard.add("init failed " + code);
                }
            });
            Activity page = TestEnv.launchNext();
            // Cancel followed by the dialog's confirm rejects the terms, and init fails with code
            // 2.
            TestEnv.view(page, "mumu_sdk_cancel").performClick();
            ShadowDialog.getLatestDialog().findViewById(
                    com.obbedex.services.activity.ResourceHelper.getResourceId("id", "mumu_sdk_dialog_confirm")).performClick();
            assertEquals("init failed 2", next());
        } finally {
            TestEnv.sdk().setAgreement(0, "");
        }
    }

    @Test
    public void emptyChannelTokenIsRefusedThenTheNextLoginGoesThrough() {
        init();
        channelManager.doLogin(game, loginCallBack);
        // A code-0 login with an empty game user token is refused with code 1, and the following
        // SMS login still succeeds.
        MuMuApiImpl.getInstance().getHandler().onLogin(channelLogin(0, "ok", "G1", ""));
        assertEquals("login failed 1 登录失败:1#渠道登录信息为空", next());
        login("13700000005");
        assertEquals("G" + TestEnv.sdk().uidOfMobile("13700000005"), user.getChannelUserId());
    }

    /** The hub's codes: login 0 goes on to the token exchange, else fails; pay 0 / 9002 / other -> 0 / 2 / 1. */
    @Test
    public void hubActionMapsLoginAndPayCodes() {
        init();
        channelManager.doLogin(game, loginCallBack);
        // Login code 1 fails with the handler's message passed through unchanged.
        MuMuApiImpl.getInstance().getHandler().onLogin(channelLogin(1, "cancelled", null, null));
        assertEquals("login failed 1 cancelled", next());
        MuMuApiImpl.getInstance().getHandler().onLogin(channelLogin(0, "ok", "G7", "channel-token"));
        assertEquals("login ok", next());
        // The channel token from the injected login reaches the DJ user as is.
        assertEquals("channel-token", user.getChannelToken());

        DJ_PayParams params = new DJ_PayParams();
        params.setOrderId("g-9");
        params.setProductId("gem");
        params.setAmount(1);
        channelManager.doStartPay(game, params, payCallBack);
        // Polls started intents until one with launch_type 2 appears, so the pay results below are
        // injected only after the checkout was launched.
        TestEnv.waitFor("the checkout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = TestEnv.nextStarted();
                return started != null && started.getIntExtra("launch_type", 0) == 2;
            }
        });
        // Parallel arrays: SDK pay code i must reach the game as DJ code i, for example 9002 as 2.
        int[] sdkCodes = {0, 9002, 9001};
        int[] djCodes = {0, 2, 1};
        for (int i = 0; i < sdkCodes.length; i++) {
            MuMuApiImpl.getInstance().getHandler().onPay(sdkCodes[i]);
            assertEquals("pay " + djCodes[i], next());
        }
    }

    @Test
    public void roleDataTypesZeroAndOneReachAnalytics() throws Exception {
        init();
        login("13700000002");
        DJ_GameRoleInfo role = new DJ_GameRoleInfo();
        role.setRoleId("role-2");
        role.setRoleLevel("7");
        role.setVip("x");
        // Types 0 and 1 each produce a named event; type 2 produces none, so got stays null.
        String[] expected = {"role_login_success", "role_create_success", null};
        for (int type = 0; type < 3; type++) {
            UniversalSensorsDataAPI.clearTrackedEvents();
            role.setTypeId(type);
            channelManager.setRoleData(game, role);
            String got = null;
            for (JSONObject event : UniversalSensorsDataAPI.getTrackedEvents()) {
                JSONObject p = event.getJSONObject("properties");
                // Only events for this role count, and if several match, the last one's type is
                // kept.
                if ("role-2".equals(p.optString("role_id"))) {
                    got = p.getString("event_type");
                    // Role level "7" arrives as the integer 7, and the non-numeric vip "x" arrives
                    // as 0.
                    assertEquals(7, p.getInt("role_level"));
                    assertEquals(0, p.getInt("game_vip_level"));
                }
            }
            assertEquals("type " + type, expected[type], got);
        }
    }

    @Test
    public void payIsRefusedLoggedOutThenPaidThroughTheCheckout() {
        init();
        AggregatorServer aggregator = TestEnv.aggregator();
        String before = aggregator.lastOrderId();
        DJ_PayParams params = new DJ_PayParams();
        params.setOrderId("g-1");
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setAmount(6);
        channelManager.doStartPay(game, params, payCallBack);
        // Paying while logged out fails with code 1.
        assertEquals("pay 1", next());
        TestEnv.idle();
        // The aggregator's last order id is unchanged, so the refused pay created no order.
        assertEquals(before, aggregator.lastOrderId());

        login("13700000003");
        channelManager.doStartPay(game, params, payCallBack);
        TestEnv.payOnCheckout();
        assertEquals("pay 0", next());
        // The aggregator's newest order maps back to game order g-1, and the SDK holds an order
        // whose app order id is that aggregator order id.
        assertEquals("g-1", aggregator.gameOrderIdOf(aggregator.lastOrderId()));
        assertNotNull(TestEnv.sdk().orderIdByAppOrderId(aggregator.lastOrderId()));
        // No extra callback arrived after the successful pay.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void logoutTellsTheUserListener() {
        init();
        login("13700000004");
        // A null logout callback is accepted; the result arrives through the user listener
        // instead.
        channelManager.doLogout(game, null);
        assertEquals("logout 0 注销成功", next());
    }

    @Test
    public void quitDialogCancelStaysAndConfirmExits() {
        init();
        // A one-element array, so the anonymous callback can set the flag.
        final boolean[] exited = new boolean[1];
        DJ_ExitCallback exit = new DJ_ExitCallback() {
            @Override
            public void onChannelExit() {
                exited[0] = true;
            }
        };
        channelManager.doExitQuit(game, exit);
        TestEnv.view(TestEnv.launchNext(), "mumu_sdk_exit_cancel").performClick();
        // idle lets pending main-thread work run before the flag is checked.
        TestEnv.idle();
        assertTrue(!exited[0]);
        channelManager.doExitQuit(game, exit);
        TestEnv.view(TestEnv.launchNext(), "mumu_sdk_exit_confirm").performClick();
        TestEnv.idle();
        assertTrue(exited[0]);
    }
}
