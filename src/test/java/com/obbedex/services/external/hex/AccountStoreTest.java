/*
 * Checks how the accounts UserManager stores behave across TestEnv.newProcess restarts and
 * removals. The first test signs a player in, restarts, and calls login without credentials,
 * expecting the stored account to come back on its own with the same uid and token. The second
 * builds three accounts by logging in and out, then removes them one by one and checks which one
 * getPriorAccount reports each time. The uid and account helpers map between the login callback's
 * string uid and the stored LoginSession entries.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obbedex.services.TestEnv;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts UserManager keeps in SQLite (LoginCache), and its prior-account rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void aSignedInAccountSurvivesANewProcessAndSignsInByItself() {
        TestEnv.newProcess();
        MuMuLoginInfo first = TestEnv.login(TestEnv.initSdk(), "13900000601");

        TestEnv.newProcess();
        Activity game = TestEnv.initSdk();
        // A one-element array lets the anonymous callback hand its result out, since a captured
        // local must be effectively final.
        final MuMuLoginInfo[] again = new MuMuLoginInfo[1];
        MuMuApi.getInstance().login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                again[0] = info;
            }
        });
        TestEnv.waitFor("the token login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again[0] != null;
            }
        });
        assertEquals(0, again[0].getCode());
        assertEquals(102, again[0].getSource());
        assertEquals(first.getUid(), again[0].getUid());
        assertEquals(first.getUserToken(), again[0].getUserToken());
    }

    /**
     * Finds the stored LoginSession whose game uid equals the string a login returned and gives
     * its int uid; no match throws an AssertionError naming the string.
     */
    private static int uid(String gameUid) {
        for (LoginSession s : UserManager.getInstance().getAccounts()) {
            if (gameUid.equals(s.getGameUid())) {
                return s.getUid();
            }
        }
        throw new AssertionError(gameUid);
    }

    private static LoginSession account(int uid) {
        for (LoginSession s : UserManager.getInstance().getAccounts()) {
            if (s.getUid() == uid) {
                return s;
            }
        }
        throw new AssertionError(uid);
    }

    @Test
    public void removingThePriorAccountPromotesTheNewestOther() {
        TestEnv.newProcess();
        Activity game = TestEnv.initSdk();
        ArrayList<Integer> uids = new ArrayList<Integer>();
        for (String mobile : new String[]{"13900000602", "13900000603", "13900000604"}) {
            uids.add(uid(TestEnv.login(game, mobile).getUid()));
            MuMuApi.getInstance().logout(game);
        }
        UserManager users = UserManager.getInstance();
        assertEquals(3, users.getAccounts().size());
        assertEquals((int) uids.get(2), users.getPriorAccount().getUid());

        users.removeAccount(account(uids.get(0)));
        // Removing a non-prior account leaves the prior one in place; removing the prior one next
        // promotes the newest left, uids.get(1).
        assertEquals((int) uids.get(2), users.getPriorAccount().getUid());
        users.removeAccount(account(uids.get(2)));
        assertEquals((int) uids.get(1), users.getPriorAccount().getUid());
        assertFalse(users.hasNoAccounts());
        users.removeAccount(account(uids.get(1)));
        assertTrue(users.hasNoAccounts());
        assertNull(users.getPriorAccount());
    }
}
