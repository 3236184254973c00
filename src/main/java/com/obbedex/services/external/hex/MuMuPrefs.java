/*
 * Wraps one private SharedPreferences file of the application with typed getters and setters for
 * SDK settings: per-app intervals, per-app-and-user online time, help and customer-service text,
 * one-time tip counters, shared login accounts and web page URLs. Keys are built from fixed
 * prefixes plus the app id, and for online time also the user id, which keeps values for different
 * apps apart. Every access opens the file through MuMuApiImpl.getApplication(), so that
 * application must be set before any call. Writes use apply(), which updates memory at once and
 * persists in the background.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.ArrayList;
import java.util.List;

public class MuMuPrefs {
    /**
     * Example: appId "a1" and uid "u9" give the key online_time_long__a1__u9.
     */
    private static String onlineTimeKey(String appId, String uid) {
        return "online_time_long__" + appId + "__" + uid;
    }

    private static String uploadOnlineTimeKey(String appId) {
        return "upload_online_time_interval_long__" + appId;
    }

    private static String eventReportKey(String appId) {
        return "event_report_internal__" + appId;
    }

    private static String customerServiceKey(String appId) {
        return "customer_service_info_" + appId;
    }

    private static String footerHelpKey(String appId) {
        return "footer_help_info_" + appId;
    }

    /**
     * Returns null when the key was never written.
     */
    private static String getStringPref(String key) {
        return MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE).getString(key, null);
    }

    private static void putStringPref(String key, String str) {
        MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE).edit().putString(key, str).apply();
    }

    private static void putBooleanPref(String key, boolean val) {
        MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE).edit().putBoolean(key, val).apply();
    }

    /**
     * Missing keys read as false, so every flag starts out off.
     */
    private static boolean getPrefBoolean(String key) {
        return MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * True until markShareLogin has run once, because an unset flag reads as false.
     */
    public static boolean isShareLoginAbsent() {
        return !getPrefBoolean("share_login");
    }

    public static void markShareLogin() {
        putBooleanPref("share_login", true);
    }

    /**
     * Missing keys read as 0, which callers get back as the value for anything never stored.
     */
    private static long getPrefLong(String key) {
        return MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE).getLong(key, 0);
    }

    private static void putLongPref(String key, long val) {
        MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE).edit().putLong(key, val).apply();
    }

    /**
     * Only checkBallUnlockTips calls this, to record that the unlock tip was granted.
     */
    private static void incrementBallUnlockTips() {
        putLongPref("ball_unlock_tips", getPrefLong("ball_unlock_tips") + 1);
    }

    public static long getLastShowPrivacyDialogTime() {
        return getPrefLong("last_show_privacy_dialog_time");
    }

    public static void setLastShowPrivacyDialogTime(long lastShowTime) {
        putLongPref("last_show_privacy_dialog_time", lastShowTime);
    }

    private static void incrementBallLockTips() {
        putLongPref("ball_lock_tips", getPrefLong("ball_lock_tips") + 1);
    }

    /**
     * Returns true only on the first call: with the counter at 0 it stores 1 and returns true, and
     * every later call reads 1 and returns false.
     */
    public static boolean checkBallUnlockTips() {
        if (getPrefLong("ball_unlock_tips") < 1) {
            incrementBallUnlockTips();
            return true;
        }
        return false;
    }

    /**
     * Same one-shot rule as checkBallUnlockTips but with its own counter, so the lock tip and the
     * unlock tip are each granted once, independently.
     */
    public static boolean checkBallLockTips() {
        if (getPrefLong("ball_lock_tips") < 1) {
            incrementBallLockTips();
            return true;
        }
        return false;
    }

    public static long getOnlineTime(String appId, String uid) {
        return getPrefLong(onlineTimeKey(appId, uid));
    }

    public static void setOnlineTime(String appId, String uid, long time) {
        putLongPref(onlineTimeKey(appId, uid), time);
    }

    /**
     * Returns 0 when no interval has been stored for this app.
     */
    public static long getUploadInterval(String appId) {
        return getPrefLong(uploadOnlineTimeKey(appId));
    }

    /**
     * Uses the same key that getUploadInterval reads.
     */
    public static void setUploadInterval(String appId, long interval) {
        putLongPref(uploadOnlineTimeKey(appId), interval);
    }

    /**
     * ServiceConfigLoader stores this value in milliseconds; 0 means none has been stored.
     */
    public static long getEventReportInterval(String appId) {
        return getPrefLong(eventReportKey(appId));
    }

    public static void setEventReportInterval(String appId, long interval) {
        putLongPref(eventReportKey(appId), interval);
    }

    public static String getCustomerServiceInfo(String appId) {
        return getStringPref(customerServiceKey(appId));
    }

    public static void setCustomerServiceInfo(String appId, String info) {
        putStringPref(customerServiceKey(appId), info);
    }

    public static String getFooterHelpInfo(String appId) {
        return getStringPref(footerHelpKey(appId));
    }

    public static void setFooterHelpInfo(String appId, String info) {
        putStringPref(footerHelpKey(appId), info);
    }

    public static void setIgnoreFloatingHideGuide(boolean ignore) {
        putBooleanPref("ignore_floating_hide_guide", ignore);
    }

    /**
     * Defaults to false until setIgnoreFloatingHideGuide(true) has been called.
     */
    public static boolean isIgnoreFloatingHideGuide() {
        return getPrefBoolean("ignore_floating_hide_guide");
    }

    /**
     * The context is only checked for null; storage goes through the application from MuMuApiImpl.
     * Accounts must not contain commas, because reading splits the stored text on them.
     */
    public static void setLoginShareAccounts(Context context, int platformId, List<String> accounts) {
        if (context == null) {
            return;
        }
        try {
            // The list is kept in its toString() form; a null list stores null, which
            // SharedPreferences treats as removing the key.
            putStringPref("login_share_account_" + platformId, accounts != null ? accounts.toString() : null);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    public static List<String> getLoginShareAccounts(Context context, int platformId) {
        if (context == null) {
            return null;
        }
        try {
            // Stored in List.toString() form, e.g. "[a, b]"
            String shareAccountList = getStringPref("login_share_account_" + platformId);
            // A length of 2 or less covers "[]" from an empty list, so an empty list reads back as
            // null and not as an empty list.
            if (shareAccountList == null || shareAccountList.length() <= 2) {
                return null;
            }
            if (shareAccountList.startsWith("[")) {
                shareAccountList = shareAccountList.substring(1);
            }
            if (shareAccountList.endsWith("]")) {
                shareAccountList = shareAccountList.substring(0, shareAccountList.length() - 1);
            }
            // Trace: "[a, b]" loses its brackets to become "a, b", splits into "a" and " b", and
            // the loop trims these to a and b.
            String[] values = shareAccountList.split(",");
            if (values.length > 0) {
                List<String> accounts = new ArrayList<>(values.length);
                for (String value : values) {
                    accounts.add(value.trim());
                }
                return accounts;
            }
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    /**
     * Each URL field is saved only when the response, its envelope and that field are all present
     * and non-empty, so a missing field keeps the previously stored value. The wallet, VIP, coupon
     * and gift savers apply the same checks to their own fields.
     */
    public static void saveEntryUrl(LoginResponse response) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(response == null || (mapEnvelope = response.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.entryUrl))) {
            putStringPref("web_entry_url", response.webUrlMapEnvelope.entryUrl);
        }
        saveWalletUrl(response);
        saveVipUrl(response);
        saveCouponUrl(response);
        saveGiftUrl(response);
    }

    public static String getEntryUrl() {
        // An empty or never-written value falls back to the fixed default below; the other URL
        // getters follow the same rule.
        String url = getStringPref("web_entry_url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        UserManager.isDebugService();
        return "https://sdk.example/";
    }

    public static void saveWalletUrl(LoginResponse response) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(response == null || (mapEnvelope = response.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.walletUrl))) {
            putStringPref("web_wallet_url", response.webUrlMapEnvelope.walletUrl);
        }
    }

    public static String getWalletUrl() {
        String url = getStringPref("web_wallet_url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        UserManager.isDebugService();
        return "https://sdk.example/#/sdk/wallet";
    }

    public static void saveVipUrl(LoginResponse response) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(response == null || (mapEnvelope = response.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.vipUrl))) {
            putStringPref("web_vip_url", response.webUrlMapEnvelope.vipUrl);
        }
    }

    public static void saveCouponUrl(LoginResponse response) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(response == null || (mapEnvelope = response.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.couponUrl))) {
            putStringPref("web_coupon_url", response.webUrlMapEnvelope.couponUrl);
        }
    }

    public static String getCouponUrl() {
        String url = getStringPref("web_coupon_url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        UserManager.isDebugService();
        return "https://sdk-test.example/#/sdk/coupon";
    }

    public static void saveGiftUrl(LoginResponse response) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(response == null || (mapEnvelope = response.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.giftUrl))) {
            putStringPref("web_gift_url", response.webUrlMapEnvelope.giftUrl);
        }
    }

    public static String getGiftUrl() {
        String url = getStringPref("web_gift_url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        UserManager.isDebugService();
        return "https://sdk-test.example/#/sdk/gift";
    }

    /**
     * Writes the same key as the LoginResponse overload, so whichever of the two runs last decides
     * the stored coupon URL.
     */
    public static void saveCouponUrl(LoginResponse.LoginState loginState) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(loginState == null || (mapEnvelope = loginState.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.couponUrl))) {
            putStringPref("web_coupon_url", loginState.webUrlMapEnvelope.couponUrl);
        }
    }

    public static void saveWalletUrl(LoginResponse.LoginState loginState) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(loginState == null || (mapEnvelope = loginState.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.walletUrl))) {
            putStringPref("web_wallet_url", loginState.webUrlMapEnvelope.walletUrl);
        }
    }

    /**
     * Mirrors saveEntryUrl(LoginResponse) for a LoginState: it saves the entry URL and then each
     * page URL under the same keys.
     */
    public static void saveEntryUrl(LoginResponse.LoginState loginState) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(loginState == null || (mapEnvelope = loginState.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.entryUrl))) {
            putStringPref("web_entry_url", loginState.webUrlMapEnvelope.entryUrl);
        }
        saveWalletUrl(loginState);
        saveWalletUrl(loginState);
        saveVipUrl(loginState);
        saveCouponUrl(loginState);
        saveGiftUrl(loginState);
    }

    public static void saveVipUrl(LoginResponse.LoginState loginState) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(loginState == null || (mapEnvelope = loginState.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.vipUrl))) {
            putStringPref("web_vip_url", loginState.webUrlMapEnvelope.vipUrl);
        }
    }

    public static void saveGiftUrl(LoginResponse.LoginState loginState) {
        LoginResponse.WebUrlMapEnvelope mapEnvelope;
        if (!(loginState == null || (mapEnvelope = loginState.webUrlMapEnvelope) == null || TextUtils.isEmpty(mapEnvelope.giftUrl))) {
            putStringPref("web_gift_url", loginState.webUrlMapEnvelope.giftUrl);
        }
    }
}
