package com.obbedex.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.standin.AggregatorServer;
import com.obbedex.standin.SdkServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared test set-up: the stand-in servers on 127.0.0.1 with the settings pointing at them, the
 * app the manifest names registered, and Android's part of starting the activities the SDK asks for.
 */
public final class TestEnv {

    public static final String APP_ID = "example_app";
    public static final String APP_KEY = "example_app_key";

    private static SdkServer sSdk;
    private static AggregatorServer sAggregator;

    private TestEnv() {
    }

    /** Starts both servers once per sandbox and points the code at them. */
    public static synchronized SdkServer sdk() {
        if (sSdk == null) {
            sSdk = SdkServer.start();
            sSdk.addApp(APP_ID, APP_KEY);
            System.setProperty("mumu.sdk.server", sSdk.origin());
        }
        return sSdk;
    }

    public static synchronized AggregatorServer aggregator() {
        if (sAggregator == null) {
            sAggregator = AggregatorServer.start();
            System.setProperty("dj.server", sAggregator.origin());
        }
        return sAggregator;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh game activity with the SDK initialised on it (servers up; the SDK's process-wide state
     * from an earlier test is dropped first with kill()).
     */
    public static Activity initSdk() {
        sdk();
        MuMuApi.getInstance().kill();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] result = new String[1];
        MuMuApi.getInstance().init(game, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailed() {
                result[0] = "failed";
            }

            @Override
            public void onPrivacyResult(boolean status) {
                result[0] = "privacy " + status;
            }
        });
        waitFor("init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        if (!"ok".equals(result[0])) {
            throw new AssertionError("init: " + result[0]);
        }
        return game;
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work from background threads included). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next Activity the code started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Plays Android's part: creates and resumes the Activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the code to start an Activity and launches it. */
    public static <T extends Activity> T launchNext() {
        final Intent[] started = new Intent[1];
        waitFor("an activity start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = nextStarted();
                return started[0] != null;
            }
        });
        return launch(started[0]);
    }

    /** The fragment on top of a host activity's back stack (the visible SDK screen). */
    public static Fragment topFragment(FragmentActivity activity) {
        idle();
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                top = f;
            }
        }
        return top;
    }
}
