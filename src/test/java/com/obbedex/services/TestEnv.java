package com.obbedex.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.standin.AggregatorServer;
import com.obbedex.standin.SdkServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared test set-up: the stand-in servers on 127.0.0.1 with the settings pointing at them, the
 * app the manifest names registered, and Android's part of starting the activities the SDK asks for.
 */
public final class TestEnv {

    /**
     * The id and key are registered together on the SDK server by sdk(), so the server knows this
     * app.
     */
    public static final String APP_ID = "example_app";
    public static final String APP_KEY = "example_app_key";

    /**
     * Created lazily under the class lock and kept for the rest of the sandbox; nothing here stops
     * them.
     */
    private static SdkServer sSdk;
    private static AggregatorServer sAggregator;

    private TestEnv() {
    }

    /** Starts both servers once per sandbox and points the code at them. */
    public static synchronized SdkServer sdk() {
        // Null only before the first call; because the method is synchronized, no caller sees the
        // server before its app is added and the property is set.
        if (sSdk == null) {
            sSdk = SdkServer.start();
            sSdk.addApp(APP_ID, APP_KEY);
            // SDK code reading mumu.sdk.server finds this server's origin through this system
            // property.
            System.setProperty("mumu.sdk.server", sSdk.origin());
        }
        return sSdk;
    }

    public static synchronized AggregatorServer aggregator() {
        if (sAggregator == null) {
            sAggregator = AggregatorServer.start();
            // Published the same way, under dj.server, for code that talks to the aggregator.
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
        // The server must be up before settle() and init, so the SDK has a live origin to contact.
        sdk();
        // The order matters: settle, then kill, then newProcess. Work left over from an earlier
        // test finishes against its old state before that state is torn down.
        settle();
        MuMuApi.getInstance().kill();
        newProcess();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback store a value that this method reads;
        // the value from whichever callback ran last before the check is the one tested.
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
        // Any callback ends the wait, but only onSuccess counts. A privacy result alone fails with
        // a message such as init: privacy false.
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

    /**
     * Lets the answers an earlier test left in flight arrive and run while its SDK state is still
     * there (kill() would take their resources away); then forgets what they started or showed.
     */
    public static void settle() {
        // Both checks are needed: a background SDK thread can post to the looper after the looper
        // looked idle, and the looper can hand work to a thread.
        waitFor("the answers still in flight", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sdkThreadBusy() && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        // Drains every intent that earlier answers queued, so the next launchNext() sees only the
        // current test's starts.
        while (nextStarted() != null) {
            // dropped: an earlier test's answer started it
        }
        // The toast count is reset too, because smsLogin compares against shownToastCount().
        org.robolectric.shadows.ShadowToast.reset();
    }

    /** True while a thread other than this one runs (or waits for a lock in) the SDK's code. */
    private static boolean sdkThreadBusy() {
        // A thread counts as busy only if it is RUNNABLE or BLOCKED and has a frame in com.obbedex
        // or com.dj; waiting threads and the calling thread are skipped.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = e.getKey().getState();
            if (e.getKey() == Thread.currentThread()
                    || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                // Frames in com.obbedex.standin are excluded, so the servers answering requests do
                // not keep the SDK looking busy.
                if ((c.startsWith("com.obbedex.") && !c.startsWith("com.obbedex.standin.")) || c.startsWith("com.dj.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        // Only the main looper is run here; background threads go on by themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work from background threads included). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is 15 s from now. Each round idles first and checks the condition before
        // checking the deadline, so a condition that becomes true in the last round still returns.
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
        // Each call removes one intent from the application's queue, so a loop over it drains the
        // queue.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Plays Android's part: creates and resumes the Activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The class is loaded by the component name in the intent, so an intent without a
            // component throws a NullPointerException here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, so its views exist when
            // it is returned.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the code to start an Activity and launches it. */
    public static <T extends Activity> T launchNext() {
        // The intent is captured inside the condition, because nextStarted() consumes it.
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
        // Idles first so pending fragment transactions are committed. If several fragments are
        // visible, the last one in getFragments() order wins.
        idle();
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                top = f;
            }
        }
        return top;
    }

    /** A view of the activity's window found by its id name, or null. */
    public static View view(Activity activity, String idName) {
        // Searches from the decor view, so only this activity's window is searched and views in
        // dialogs are not found.
        return activity.getWindow().getDecorView().findViewById(ResourceHelper.getResourceId("id", idName));
    }

    /**
     * Logs the mobile in through the SMS login screen as a player does (a new mobile registers);
     * returns what the game's login callback got.
     */
    public static MuMuLoginInfo login(Activity game, final String mobile) {
        // login() must come before smsLogin, because smsLogin waits for the screen that login
        // starts.
        final MuMuLoginInfo[] got = new MuMuLoginInfo[1];
        MuMuApi.getInstance().login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                got[0] = info;
            }
        });
        smsLogin(mobile);
        waitFor("the login callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        // Returns the info whatever its code; callers check getCode() themselves.
        return got[0];
    }

    /**
     * Plays a web page's part: calls a MumuSDKJsBridge method (prompt() framing) on the first
     * WebView under root; returns the bridge's answer.
     */
    public static String callPage(View root, String method, Object... args) {
        WebView web = findWebView(root);
        final String[] answer = new String[1];
        JSONObject call = new JSONObject();
        try {
            call.put("method", method);
            // Arguments keep their order in a JSON array; for example, goToSettingPage with no
            // arguments sends that method name with an empty args array.
            call.put("args", new JSONArray(java.util.Arrays.asList(args)));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        // The receiver stores the answer when the bridge confirms the prompt; if it never
        // confirms, null is returned.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // Calls the chrome client's onJsPrompt directly, with MumuSDKJsBridge as the message and
        // the JSON call as the default value, the way prompt() in a page reaches it.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "MumuSDKJsBridge", call.toString(), result);
        // Idles only once, so an answer that a background thread produces later is not waited for.
        idle();
        return answer[0];
    }

    /** The first WebView under v (a page's web view), or null. */
    public static WebView findWebView(View v) {
        // Searches depth-first, with children in index order, and returns the first match.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Drops UserManager's singleton, as a new process would: the next use opens the current test's
     * mumu_sdk.db (its stored accounts) instead of an earlier test's. The screen-time controller
     * forgets an upload an earlier test left unanswered.
     */
    public static void newProcess() {
        // Clears the screen-time controller before the user singleton is dropped; both are
        // process-wide statics.
        com.obbedex.services.external.hex.ScreenTimeManager.instance.reset();
        try {
            // The static field instance is cleared by reflection; if the field is missing or
            // cannot be set, an AssertionError is thrown.
            java.lang.reflect.Field f = com.obbedex.services.external.hex.UserManager.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays the player on the SMS login screen the SDK starts: asks for a code, types it, logs in.
     */
    public static void smsLogin(final String mobile) {
        // Waits for and creates the login screen that login() started.
        Activity a = launchNext();
        View account = view(a, "mumu_sdk_edittext_layout_1");
        View code = view(a, "mumu_sdk_edittext_layout_2");
        ((EditText) account.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"))).setText(mobile);
        // The count is taken before the click, so only a new toast, the answer to the send, ends
        // the wait.
        final int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        code.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn")).performClick();
        waitFor("an sms code and the send's answer (a toast)", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both are required: the server can hold the code before the app has handled the
                // send's answer.
                return sdk().lastSmsCode(mobile) != null && org.robolectric.shadows.ShadowToast.shownToastCount() > toasts;
            }
        });
        ((EditText) code.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"))).setText(sdk().lastSmsCode(mobile));
        // The code typed in is read from the server, not from the screen.
        view(a, "mumu_sdk_input_button").performClick();
    }

    /**
     * Plays the player on the checkout the SDK starts: pays with the default method (a QR code),
     * the payer's bank marks the order paid, and the player goes back to the game. Returns the
     * checkout activity (its result is what the opener receives).
     */
    public static Activity payOnCheckout() {
        // The last order id is taken before paying, so the wait below ends only on a new order; it
        // may be null if there is no order yet.
        final Activity a = launchNext();
        final String before = sdk().lastOrderId();
        waitFor("the pay methods", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View goods = view(a, "mumu_sdk_goods_info_container");
                return goods != null && goods.isShown();
            }
        });
        // Clicking with the default method still selected makes the server create the order.
        view(a, "mumu_sdk_input_button").performClick();
        waitFor("an order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk().lastOrderId() != null && !sdk().lastOrderId().equals(before);
            }
        });
        // The server marks the order paid; the wait then polls until the checkout shows the result
        // page's return button.
        sdk().markOrderPaid(sdk().lastOrderId());
        waitFor("the pay result page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View back = view(a, "mumu_sdk_pay_return_game");
                return back != null && back.isShown();
            }
        });
        view(a, "mumu_sdk_pay_return_game").performClick();
        // Idled once so the click's work runs before the caller reads the activity's result.
        idle();
        return a;
    }
}
