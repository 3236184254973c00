/*
 * Exercises the native user center that LaunchActivity hosts with launch_type 3: each test logs in
 * its own mobile, opens the grid menu, clicks one action and checks both the screen and what
 * mServer recorded. Views are looked up by resource name through TestEnv and ResourceHelper, or by
 * their text through find. The Callable factories shows, closes and toasted feed TestEnv.waitFor,
 * which keeps checking until the SDK's requests have answered. Because each test uses a different
 * mobile, accounts, codes and orders on the shared server never collide between tests.
 */
package com.obbedex.services.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.BillFragment;
import com.obbedex.services.external.hex.ChangePhoneFragment;
import com.obbedex.services.external.hex.NewPhoneFragment;
import com.obbedex.services.external.hex.MenuItem;
import com.obbedex.services.external.hex.ModifyPasswordByCodeFragment;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.WebLinkFragment;
import com.obbedex.standin.SdkServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The native user center (LaunchActivity type 3) and the pages its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPagesTest {

    private final SdkServer mServer = TestEnv.sdk();
    /**
     * Set by openUserCenter and reused when a test opens the user center a second time, so that
     * call must come first.
     */
    private Activity mGame;

    /** Logs in and opens the native user center as LaunchActivity hosts it (no SDK call starts it). */
    private FragmentActivity openUserCenter(String mobile) {
        mGame = TestEnv.initSdk();
        TestEnv.login(mGame, mobile);
        return launchUserCenter(mGame);
    }

    /**
     * Package-visible so other tests can open the center from their own game activity; it returns
     * only once the grid has at least one item, since the menu fills in after the page starts.
     */
    static FragmentActivity launchUserCenter(Activity game) {
        Intent intent = new Intent().setComponent(new ComponentName(game, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 3);
        intent.putExtra("launch_action", "user_center");
        final FragmentActivity uc = TestEnv.launch(intent);
        TestEnv.waitFor("the menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(uc).getCount() > 0;
            }
        });
        return uc;
    }

    private static GridView grid(Activity uc) {
        return (GridView) TestEnv.view(uc, "mumu_sdk_uc_grid");
    }

    /** Clicks the menu item of this action. */
    private static void open(FragmentActivity uc, String action) {
        GridView grid = grid(uc);
        for (int i = 0; i < grid.getCount(); i++) {
            // Items are matched by their MenuItem action rather than by position, so a change in
            // menu order does not break the tests; the position doubles as the id passed to the
            // click.
            if (action.equals(((MenuItem) grid.getAdapter().getItem(i)).getAction())) {
                grid.performItemClick(null, i, i);
                TestEnv.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + action);
    }

    private static EditText edit(Activity a, String id) {
        return (EditText) TestEnv.view(a, id);
    }

    private static void click(Activity a, String id) {
        TestEnv.view(a, id).performClick();
        TestEnv.idle();
    }

    private void waitFor(String what, Callable<Boolean> c) {
        TestEnv.waitFor(what, c);
    }

    /** Finds the first view of the class whose text contains the given text. */
    private static <T extends TextView> T find(View v, Class<T> cls, String text) {
        // Depth-first, parent before children: a matching parent wins, otherwise the first match
        // in child order; null when nothing matches. Matching is by substring, so a search for
        // "V0" also accepts a view showing "V01".
        if (cls.isInstance(v) && ((TextView) v).getText().toString().contains(text)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole decor view is searched, so text in any fragment of the activity
                // counts.
                return find(a.getWindow().getDecorView(), TextView.class, text) != null;
            }
        };
    }

    private static Callable<Boolean> closes(final Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    private static Callable<Boolean> toasted() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only meaningful after ShadowToast.reset; otherwise a toast from earlier steps
                // already satisfies it.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        };
    }

    @Test
    public void userCenterShowsVipAndOpensTheVipPage() {
        FragmentActivity uc = openUserCenter("13900000201");
        // V0 is the level shown for a newly created account.
        waitFor("the vip level", shows(uc, "V0"));
        click(uc, "mumu_sdk_uc_vip_entry");
        Intent vip = TestEnv.nextStarted();
        // The VIP page starts as another activity whose intent carries type 5 and a url on the vip
        // H5 path, while the menu's first fragment is hidden behind it.
        assertEquals(5, vip.getIntExtra("type", 0));
        assertTrue(vip.getStringExtra("url"), vip.getStringExtra("url").contains("/h5/vip?"));
        assertEquals(View.GONE, uc.getSupportFragmentManager().getFragments().get(0).getView().getVisibility());
    }

    /** Opens the phone change, asks for a code to the old mobile, types it and reaches the second page. */
    private FragmentActivity changePhoneSecondPage(final String mobile) {
        final FragmentActivity uc = openUserCenter(mobile);
        // Held so the wait below can tell the code sent to the old mobile from the login code.
        final String codeAtLogin = mServer.lastSmsCode(mobile);
        open(uc, "change_mobile");
        if (!TestEnv.view(uc, "mumu_sdk_uc_change_phone_captcha_bt").isEnabled()) {
            // The countdown of an earlier test's code is still on: the player waits it out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        }
        click(uc, "mumu_sdk_uc_change_phone_captcha_bt");
        waitFor("the old mobile's code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.lastSmsCode(mobile) != null && !mServer.lastSmsCode(mobile).equals(codeAtLogin);
            }
        });
        // lastSmsCode is read again after the wait, when it holds the new code.
        edit(uc, "mumu_sdk_uc_change_phone_captcha").setText(mServer.lastSmsCode(mobile));
        click(uc, "mumu_sdk_input_button");
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.topFragment(uc) instanceof NewPhoneFragment;
            }
        });
        return uc;
    }

    @Test
    public void changePhoneMovesTheAccountToTheNewMobile() {
        final FragmentActivity uc = changePhoneSecondPage("13900000202");
        // Looked up by the old mobile before the change, then used to read the account's mobile
        // from the server afterwards.
        final int uid = mServer.uidOfMobile("13900000202");
        edit(uc, "mumu_sdk_uc_change_phone_new_number").setText("13900000292");
        click(uc, "mumu_sdk_uc_change_phone_new_captcha_bt");
        waitFor("the new mobile's code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.lastSmsCode("13900000292") != null;
            }
        });
        edit(uc, "mumu_sdk_uc_change_phone_new_captcha").setText(mServer.lastSmsCode("13900000292"));
        click(uc, "mumu_sdk_uc_change_phone_change");
        // UserManager's mobile changes once the SDK has applied the server's answer; the server
        // record is checked as well.
        waitFor("the change", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13900000292".equals(UserManager.getInstance().getMobile());
            }
        });
        assertEquals("13900000292", mServer.mobile(uid));
    }

    @Test
    public void changePhoneCodeCountdownGoesOnAfterBackFromTheSecondPage() {
        FragmentActivity uc = changePhoneSecondPage("13900000209");
        uc.onBackPressed();
        TestEnv.idle();
        // Back returns to the first page, and its code button stays disabled because the countdown
        // started there keeps running across the page switch.
        assertTrue(TestEnv.topFragment(uc) instanceof ChangePhoneFragment);
        assertFalse(TestEnv.view(uc, "mumu_sdk_uc_change_phone_captcha_bt").isEnabled());
        // 121 seconds of main-looper time are enough for the countdown to end and re-enable the
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(TestEnv.view(uc, "mumu_sdk_uc_change_phone_captcha_bt").isEnabled());
    }

    @Test
    public void passwordChangesByOldPasswordAndByCode() {
        // createUser returns the uid used below to read the stored password.
        final int uid = mServer.createUser("13900000203", "old-pass1");
        FragmentActivity uc = openUserCenter("13900000203");
        open(uc, "change_psw");
        // Reset so the refusal wait sees only the toast from this click.
        ShadowToast.reset();
        edit(uc, "mumu_sdk_uc_modify_pw_old").setText("wrong-pass");
        edit(uc, "mumu_sdk_uc_modify_pw_new").setText("new-pass2");
        click(uc, "mumu_sdk_modify_password_button");
        waitFor("the refusal", toasted());
        assertEquals("old-pass1", mServer.password(uid));
        // A refused change keeps the password as it was and leaves the button visible for another
        // try.
        assertEquals(View.VISIBLE, TestEnv.view(uc, "mumu_sdk_modify_password_button").getVisibility());
        edit(uc, "mumu_sdk_uc_modify_pw_old").setText("old-pass1");
        edit(uc, "mumu_sdk_uc_modify_pw_new").setText("new-pass2");
        click(uc, "mumu_sdk_modify_password_button");
        waitFor("the change by old password", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "new-pass2".equals(mServer.password(uid));
            }
        });
        // A successful change closes the user center, so a new one is launched from mGame for the
        // second route.
        waitFor("the page to close", closes(uc));

        final FragmentActivity uc2 = launchUserCenter(mGame);
        open(uc2, "change_psw");
        ((ViewGroup) TestEnv.view(uc2, "mumu_sdk_uc_pw_modify_pw_footer")).getChildAt(0).performClick();
        TestEnv.idle();
        assertTrue(TestEnv.topFragment(uc2) instanceof ModifyPasswordByCodeFragment);
        // Held so the wait below can tell the code just requested from the login code.
        final String loginCode = mServer.lastSmsCode("13900000203");
        click(uc2, "mumu_sdk_uc_modify_pw_captcha_bt");
        waitFor("a code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.lastSmsCode("13900000203") != null && !mServer.lastSmsCode("13900000203").equals(loginCode);
            }
        });
        edit(uc2, "mumu_sdk_uc_modify_pw_captcha").setText(mServer.lastSmsCode("13900000203"));
        edit(uc2, "mumu_sdk_uc_modify_pw_new").setText("new-pass3");
        click(uc2, "mumu_sdk_modify_password_button");
        waitFor("the change by code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "new-pass3".equals(mServer.password(uid));
            }
        });
        waitFor("the page to close", closes(uc2));
    }

    @Test
    public void feedbackReachesTheServer() {
        FragmentActivity uc = openUserCenter("13900000204");
        open(uc, "feedback");
        edit(uc, "mumu_sdk_uc_feedback_text").setText("the shop page is slow");
        edit(uc, "mumu_sdk_uc_feedback_contact").setText("13900000204");
        click(uc, "mumu_sdk_uc_feedback_commit");
        waitFor("the feedback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server keeps each feedback as uid, contact and text joined by bars; the test
                // waits for that exact record.
                return mServer.feedbacks().contains(mServer.uidOfMobile("13900000204")
                        + "|13900000204|the shop page is slow");
            }
        });
        // The success text is taken from the string resource, so the check follows whatever the
        // resource says.
        final String done = uc.getString(com.obbedex.services.activity.ResourceHelper.getResourceId("string",
                "mumu_sdk_user_center_feedback_success"));
        waitFor("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void messagesListAndOpenAMessagePage() {
        int uid = mServer.createUser("13900000205", null);
        // addMessage returns the message id, which the opened page's url must carry.
        int id = mServer.addMessage(uid, "Server maintenance", "Tonight 2-4", 1);
        final FragmentActivity uc = openUserCenter("13900000205");
        open(uc, "my_message");
        waitFor("the message row", shows(uc, "Server maintenance"));
        ListView list = (ListView) TestEnv.view(uc, "mumu_sdk_uc_message_list");
        // Row 0 is the only message this account has.
        list.performItemClick(null, 0, 0);
        TestEnv.idle();
        assertTrue(TestEnv.topFragment(uc) instanceof WebLinkFragment);
        String url = shadowOf((android.webkit.WebView) TestEnv.view(uc, "mumu_sdk_uc_webview")).getLastLoadedUrl();
        assertTrue(url, url.contains("/h5/message?id=" + id));
        // The system recreates the page from its saved state (a rotation): it loads the same message.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment at once, so recreate has its state to save; afterwards
        // it is found again by the tag "page" and must load the same url.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WebLinkFragment.newInstance(url), "page").commitNow();
        host.recreate();
        View restored = host.get().getSupportFragmentManager().findFragmentByTag("page").getView();
        assertEquals(url, shadowOf((WebView) restored.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_webview")))
                .getLastLoadedUrl());
    }

    @Test
    public void billsWithoutOrdersShowTheEmptyText() {
        final FragmentActivity uc = openUserCenter("13900000210");
        open(uc, "wallet");
        waitFor("the bill link", shows(uc, "账单"));
        find(uc.getWindow().getDecorView(), TextView.class, "账单").performClick();
        TestEnv.idle();
        // Either the empty text or the list is shown once the first page's request answers; only
        // then does checking the empty text mean anything for this account with no orders.
        waitFor("the first page's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.view(uc, "mumu_sdk_bill_empty_content").isShown()
                        || TestEnv.view(uc, "mumu_sdk_bill_list_view").isShown();
            }
        });
        assertTrue(TestEnv.view(uc, "mumu_sdk_bill_empty_content").isShown());
    }

    @Test
    public void giftCodeIsCopied() {
        int uid = mServer.createUser("13900000206", null);
        // Times are in seconds: the gift is valid from a minute ago until 86400 s (one day) ahead,
        // so it is current when the list loads.
        long now = System.currentTimeMillis() / 1000;
        String sn = mServer.addGift(uid, "Starter pack", "100 gems", "Redeem in the shop", now - 60, now + 86400);
        final FragmentActivity uc = openUserCenter("13900000206");
        open(uc, "gift");
        waitFor("the gift row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) TestEnv.view(uc, "mumu_sdk_gift_list")).getCount() > 0;
            }
        });
        ListView list = (ListView) TestEnv.view(uc, "mumu_sdk_gift_list");
        // The row is built by the adapter, and its copy button's click copies that row's code.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(com.obbedex.services.activity.ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_copy"))
                .performClick();
        ClipboardManager clipboard = (ClipboardManager) uc.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the serial number addGift returned, and the copied toast is shown.
        assertEquals(sn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(uc.getString(com.obbedex.services.activity.ResourceHelper.getResourceId("string",
                "mumu_sdk_gift_copied")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exchangeCodeAddsACoupon() {
        mServer.addExchangeCode("SPRING-2026", "Spring coupon", 500, 3000, 0);
        final FragmentActivity uc = openUserCenter("13900000207");
        open(uc, "coupon");
        final View root = uc.getWindow().getDecorView();
        waitFor("the exchange box", shows(uc, "兑换"));
        // The code's input is taken as the first child of the row holding the exchange button.
        ViewGroup row = (ViewGroup) find(root, Button.class, "兑换").getParent();
        // Reset so the refusal wait sees only the toast from this attempt.
        ShadowToast.reset();
        ((EditText) row.getChildAt(0)).setText("NO-SUCH-CODE");
        find(root, Button.class, "兑换").performClick();
        waitFor("the refusal", toasted());
        // After a refusal the button is enabled again, so the second attempt can be clicked.
        assertTrue(find(root, Button.class, "兑换").isEnabled());
        ((EditText) row.getChildAt(0)).setText("SPRING-2026");
        find(root, Button.class, "兑换").performClick();
        // A valid code adds the coupon, which then shows by its name.
        waitFor("the new coupon", shows(uc, "Spring coupon"));
    }

    @Test
    public void walletRechargeOrdersAndBillsListThePaidOrder() {
        int uid = mServer.createUser("13900000208", null);
        // The coins set here are what the wallet shows as the balance.
        mServer.setCoins(uid, 250);
        final FragmentActivity uc = openUserCenter("13900000208");
        open(uc, "wallet");
        waitFor("the balance", shows(uc, "250"));
        Button choice = find(uc.getWindow().getDecorView(), Button.class, "¥6");
        choice.performClick();
        // An array holds the intent because the anonymous Callable can only capture a final
        // variable; nextStarted is polled until the pay screen's intent appears.
        final Intent[] started = new Intent[1];
        waitFor("the pay screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = TestEnv.nextStarted();
                return started[0] != null;
            }
        });
        Intent pay = started[0];
        // The pay screen is launched with launch_type 2 and the price as the string "6".
        assertEquals(2, pay.getIntExtra("launch_type", 0));
        assertEquals("6", pay.getStringExtra("price"));
        // The tap created an order, still unpaid; marking it paid on the server lets the bill list
        // show it.
        String orderId = mServer.lastOrderId();
        assertEquals(SdkServer.STATUS_UNPAID, mServer.orderStatus(orderId));
        mServer.markOrderPaid(orderId);

        find(uc.getWindow().getDecorView(), TextView.class, "账单").performClick();
        TestEnv.idle();
        // The bill page opens at once; its rows arrive later, so they are waited for.
        assertTrue(TestEnv.topFragment(uc) instanceof BillFragment);
        waitFor("the bill row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) TestEnv.view(uc, "mumu_sdk_bill_list_view")).getCount() > 0;
            }
        });
    }
}
