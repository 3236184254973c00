/*
 * Drives one full game session under Robolectric: init, SMS login, two role uploads, a purchase,
 * logout and a confirmed quit. Each step calls a public method of GameActivity, lets TestEnv act
 * for the player or the servers, then blocks in waitFor until the game's results list holds a line
 * with the expected prefix. waitFor clears that list after every match, so each step sees only the
 * lines produced since the previous one. The steps must therefore run in this order.
 */
package com.example.game;

import com.obbedex.services.TestEnv;
import com.obbedex.standin.SdkServer;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the game against the stand-in servers on 127.0.0.1 and plays both the player and
 * Android's part of starting the activities the SDK asks for. Run:
 * mvn -B test -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /**
     * Set in run before the first waitFor, which reads its results list.
     */
    private GameActivity game;

    /**
     * Polls through TestEnv.waitFor until some line starts with prefix. Because only the prefix is
     * checked, "login" matches both "login: failed 1 ..." and a success line, so a wait proves
     * only that the callback arrived.
     */
    private void waitFor(final String prefix) {
        TestEnv.waitFor("the game to hear \"" + prefix + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : game.results) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Clearing drops everything seen so far, so a line from an earlier step cannot satisfy a
        // later prefix.
        game.results.clear();
    }

    @Test
    public void run() throws Exception {
        TestEnv.sdk();
        TestEnv.aggregator();
        System.out.println("[run] SDK server " + TestEnv.sdk().origin() + ", aggregator server "
                + TestEnv.aggregator().origin());

        // setup() takes the activity through create, start and resume, so GameActivity.onCreate
        // has already started init when waitFor("init") begins polling.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor("init");

        System.out.println("[run] the player logs in with an SMS code");
        game.login();
        // The player's part of the SMS login is done by TestEnv, and only after that is the login
        // line awaited.
        TestEnv.smsLogin("13900000001");
        waitFor("login");

        System.out.println("[run] the game uploads its role: created, then logged in");
        // Type 1 is sent before type 0, per enterGame: created, then logged in. The loop below
        // prints only tracked events whose properties carry role_id "role-1".
        game.enterGame(1, "role-1", "Hero", "1");
        game.enterGame(0, "role-1", "Hero", "2");
        for (JSONObject event : UniversalSensorsDataAPI.getTrackedEvents()) {
            JSONObject p = event.getJSONObject("properties");
            if ("role-1".equals(p.optString("role_id"))) {
                System.out.println("[analytics] " + event.getString("event") + " " + p.opt("event_type")
                        + " role " + p.opt("role_id") + " level " + p.opt("role_level") + " server "
                        + p.opt("server_id"));
            }
        }

        System.out.println("[run] the player buys 60 gems; the order is marked paid");
        game.buy("game-order-1", "gem60", "60 gems", 6.00);
        // payOnCheckout runs before waitFor("pay"), so the pay line is awaited only after the
        // order has been marked paid.
        TestEnv.payOnCheckout();
        waitFor("pay");
        // Reads back both servers' latest order ids; the aggregator maps its own order id to the
        // game order id given to buy.
        System.out.println("[servers] aggregator order " + TestEnv.aggregator().lastOrderId() + " for game order "
                + TestEnv.aggregator().gameOrderIdOf(TestEnv.aggregator().lastOrderId()) + "; SDK order "
                + TestEnv.sdk().lastOrderId() + " status " + TestEnv.sdk().orderStatus(TestEnv.sdk().lastOrderId())
                + " (" + SdkServer.STATUS_PAID + " = paid)");

        System.out.println("[run] the player logs out");
        game.logout();
        waitFor("logout");

        System.out.println("[run] the player quits and confirms");
        // Drains every queued started screen, so that launchNext below returns the screen opened
        // by quit.
        while (TestEnv.nextStarted() != null) {
            // screens the SDK asked for earlier and no longer needs
        }
        game.quit();
        // Clicks the view with that id on the screen quit opened; onChannelExit then adds the
        // "quit" line that the next wait looks for.
        TestEnv.view(TestEnv.launchNext(), "mumu_sdk_exit_confirm").performClick();
        waitFor("quit");
    }
}
