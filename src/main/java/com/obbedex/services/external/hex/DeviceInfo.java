/*
 * Static lookups of device and app facts that never return null and never throw. Emulator values
 * are read from system properties by reflection; the class also gives the Android ID, the app
 * version and a display name for the device. isVersionAtLeast builds on getEmulatorVersion to
 * compare against a required emulator version.
 */
package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.obbedex.services.core.MuMuApiImpl;

import java.lang.reflect.Method;

/**
 * Facts about the device and the host app. The emulator values come from the system properties
 * the emulator sets (nemud.*); off the emulator they are "".
 */
public class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The emulator's player id, "" off the emulator.
     */
    public static String getPlayerUuid() {
        return getSystemProperty("nemud.player_uuid");
    }

    /**
     * The emulator's version, never null, "" off the emulator.
     */
    public static String getEmulatorVersion() {
        return getSystemProperty("nemud.player_version");
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Settings can return null for the ID, and that case becomes "".
            return id != null ? id : "";
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return "";
        }
    }

    /**
     * The host app's versionName, "" when unknown.
     */
    public static String getAppVersion() {
        try {
            Application app = MuMuApiImpl.getApplication();
            if (app == null) {
                return "";
            }
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return "";
        }
    }

    public static String getDeviceName() {
        String model = Build.MODEL != null ? Build.MODEL : "";
        String maker = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        // When the model already begins with the maker, ignoring case, the maker is not repeated;
        // otherwise the result is maker, a space, then model.
        if (maker.length() == 0 || model.toLowerCase().startsWith(maker.toLowerCase())) {
            return model;
        }
        return maker + " " + model;
    }

    /**
     * Compares the emulator version with a dotted version such as "3.8.29", number by number
     * (missing parts count as 0). orEqual decides whether the same version passes. Off the
     * emulator, or with an unreadable version, the answer is false.
     */
    public static boolean isVersionAtLeast(String min, boolean orEqual) {
        String current = getEmulatorVersion();
        if (current.length() == 0 || min == null) {
            return false;
        }
        try {
            // Example: emulator 3.8.29 against min 3.8.3 compares 3 = 3 and 8 = 8, then 29 > 3, so
            // it returns true. Comparing 3.8 with 3.8.0 pads the missing part to 0 and returns
            // orEqual.
            String[] a = current.split("\\.");
            String[] b = min.split("\\.");
            int n = Math.max(a.length, b.length);
            for (int i = 0; i < n; i++) {
                int x = i < a.length ? leadingNumber(a[i]) : 0;
                int y = i < b.length ? leadingNumber(b[i]) : 0;
                if (x != y) {
                    // The first part that differs decides the answer; later parts are not looked
                    // at.
                    return x > y;
                }
            }
            return orEqual;
        } catch (NumberFormatException e) {
            // more digits than an int holds
            return false;
        }
    }

    /** "29-beta" gives 29, "" gives 0. */
    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // Only the leading digits are parsed, so suffixes never cause an error, but a digit run
        // longer than an int can hold throws NumberFormatException.
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden platform class reached by reflection. Throwable is
            // caught, so a missing class or method yields "".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value != null ? value.toString() : "";
        } catch (Throwable e) {
            return "";
        }
    }
}
