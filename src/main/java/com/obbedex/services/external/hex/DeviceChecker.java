package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.HashMap;

/**
 * Device checks and link opening. On the host emulator, links given to openLinks are handed to
 * the system as VIEW intents from the application context, which the emulator opens on the host;
 * openWebPage opens a link from the caller's context.
 */
public class DeviceChecker {
    private static final String STORE_PACKAGE = "com.obbedex.store";
    private static final String FEEDBACK_URL = "https://help.example/sdkhelp";

    private DeviceChecker() {
    }

    /**
     * Logs what the SDK found about the device at init: emulator version, store app, screen class.
     */
    public static void check() {
        // Runs each probe once and writes the three results on a single log line.
        ErrorLogger.log("DeviceChecker", "emulator=" + DeviceInfo.getEmulatorVersion(),
                "store=" + isStoreInstalled(), "largeScreen=" + isLargeScreen());
    }

    /**
     * Screen size class large or bigger. False when the application is not known yet.
     */
    public static boolean isLargeScreen() {
        Application app = MuMuApiImpl.getApplication();
        if (app == null) {
            return false;
        }
        // Size classes rise from small through normal and large to xlarge, so >= LARGE also
        // accepts xlarge screens.
        int size = app.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isStoreInstalled() {
        Application app = MuMuApiImpl.getApplication();
        if (app == null) {
            return false;
        }
        try {
            // Only the package's presence matters. Flags 0 ask for no extra details, and an absent
            // package throws NameNotFoundException.
            app.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The feedback page for the given entry point ("from").
     */
    public static void openFeedback(Context context, String from) {
        UriRouter.openFeedbackPage(context, from);
    }

    /**
     * Opens the feedback URL on the host with the user's id, token and vip level added.
     */
    public static void openFeedback(Context context, String url, int uid, String token, int vipLevel) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // buildUpon keeps any query already in the URL and appends to it. For example, uid 7,
        // token t and vip level 2 add uid=7&token=t&vip_level=2 after any earlier parameters.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", String.valueOf(uid));
        // A null token is left out entirely rather than sent as text.
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
        builder.appendQueryParameter("vip_level", String.valueOf(vipLevel));
        // Goes through openLinks, so the page opens from the application context, not from the
        // caller's context.
        openLinks(new String[]{builder.build().toString()});
    }

    /**
     * The feedback page URL; with withFrom and a non-empty from, the entry point is added as
     * "from".
     */
    public static String buildFeedbackUrl(String from, boolean withFrom) {
        if (withFrom && !TextUtils.isEmpty(from)) {
            return Uri.parse(FEEDBACK_URL).buildUpon().appendQueryParameter("from", from).build().toString();
        }
        return FEEDBACK_URL;
    }

    /**
     * mumu:// links are routed by UriRouter and count as handled; any other link is left to the
     * web view.
     */
    public static boolean handleUrl(Activity activity, String url) {
        // The prefix check is case-sensitive, and a null url counts as not handled.
        if (url == null || !url.startsWith("mumu://")) {
            return false;
        }
        UriRouter.routeUrl(activity, url, null);
        return true;
    }

    /**
     * params[0] is the link; an optional params[1] is the entry point passed on as "from".
     */
    public static void handleUri(Activity activity, String... params) {
        if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
            return;
        }
        HashMap<String, String> extras = new HashMap<String, String>();
        if (params.length > 1 && params[1] != null) {
            // With no entry point the extras stay empty, but UriRouter still receives a map.
            extras.put("from", params[1]);
        }
        UriRouter.routeUrl(activity, params[0], extras);
    }

    public static void openLinks(String[] urls) {
        Application app = MuMuApiImpl.getApplication();
        if (urls == null || app == null) {
            return;
        }
        // openWebPage skips a null or empty entry, so one bad link does not stop the rest.
        for (String url : urls) {
            openWebPage(app, url);
        }
    }

    /**
     * ACTION_VIEW for the link; nothing happens for an empty link or when no app can open it.
     */
    public static void openWebPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // An ActivityNotFoundException, thrown when nothing can open the link, lands in the
            // catch and is only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
