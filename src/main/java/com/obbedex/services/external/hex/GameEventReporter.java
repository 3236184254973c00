/*
 * Static helpers that put SDK role, payment, popup, upgrade, bubble and account data into
 * key-value maps and log them on the EventTracker singleton under fixed or caller-chosen event
 * names. configureTracker builds the tracker's TrackerConfig, and setTrackingEnabled and
 * destroyTracker pass straight through to it. reportAccountLogin sets the account_id and
 * android_id global properties, and reportLogout blanks them again. reportRoleEventWithCounter
 * feeds role data to the shared OnlineCounter, and reportLogout resets that same counter.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuGameEventType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static entry points that build parameter maps and hand them to EventTracker. Only
 * reportRoleEvent and reportEventMap also send to AnalyticsReporter.
 */
public class GameEventReporter {

    public static void destroyTracker() {
        // Only delegates to the singleton; no state held in this class is cleared.
        EventTracker.getInstance().destroy();
    }

    /**
     * payment_result_code and the fixed currency "CNY" are always sent. The order fields are added
     * only when both order and its params are non-null, so a null order produces an event with
     * just those two keys.
     */
    public static void reportPaymentResult(int result, PayFlow order) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("payment_result_code", result);
        params.put("currency", "CNY");
        if (null != order && null != order.getParams()) {
            PayFlow.PayParams goods = order.getParams();
            try {
                // A price such as "6.00" is stored as the double 6.0. Text that fails to parse
                // leaves cash out, and the remaining order keys are still put.
                params.put("cash", Double.parseDouble(goods.price));
            } catch (NumberFormatException e) {
                // ignored.
            }
            params.put("sn", goods.orderId);
            params.put("product_id", goods.productId);
            params.put("product_name", goods.productName);
            params.put("server", goods.serverId);
            params.put("role_id", goods.roleId);
        }
        EventTracker.getInstance().logEventWithParams("payment_result", params);
    }

    public static void reportRoleEvent(MuMuGameEventType event, String accountId, String roleId, String roleName,
                                       long level, String serverId, String serverName, String roleType,
                                       String partyName, long powerNum, long gameVipLevel, long gameMoney) {

        // A null event returns before anything is logged to either sink.
        if (event == null) return;

        String eventName;

        // Only three event types get a name. Any other type returns here, so nothing reaches
        // EventTracker or AnalyticsReporter.
        switch (event) {
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            default:
                return;
        }

        // The long arguments are autoboxed, so role_level, power_num, game_vip_level and
        // game_money go into the map as Long values.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_id", accountId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", level);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_type", roleType);
        params.put("party_name", partyName);
        params.put("power_num", powerNum);
        params.put("game_vip_level", gameVipLevel);
        params.put("game_money", gameMoney);

        EventTracker.getInstance().logEventWithParams(eventName, params);

        //上报第二套sdk事件
        AnalyticsReporter.reportGameEventInfo(eventName, accountId, roleId, roleName, level, serverId, serverName, roleType, partyName, powerNum, gameVipLevel, gameMoney);
    }

    /**
     * Uses the same three event names as reportRoleEvent, but level is a String and the server
     * goes under the key "server" rather than "server_id". Nothing is sent to AnalyticsReporter;
     * instead, the role is recorded on the online counter after logging.
     */
    public static void reportRoleEventWithCounter(MuMuGameEventType event, String accountId, String roleId, String roleName,
                                                  String level, String server, String serverName) {
        if (event == null) return;

        String eventName;
        switch (event) {
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            default:
                return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("account_id", accountId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", level);
        params.put("server", server);
        params.put("server_name", serverName);
        EventTracker.getInstance().logEventWithParams(eventName, params);

        // record online
        OnlineCounter oc = MuMuApiImpl.getInstance().getOnlineCounter();
        // The counter can be null. In that case the event is still logged and only the online-time
        // update is skipped.
        if (oc != null) {
            oc.updateRole(accountId, roleId, roleName, level, server, serverName);
        }
    }

    public static void trackEvent(String eventName) {
        EventTracker.getInstance().logEvent(eventName);
    }

    public static void trackEventWithParams(String eventName, HashMap<String, Object> params) {
        // The caller's map is passed through as is, with no copy made here, unlike in
        // reportEventMap.
        EventTracker.getInstance().logEventWithParams(eventName, params);
    }

    public static void reportAccountLogin(String accountId, String eventName) {
        // Both global properties are set before the event is logged. The event itself carries an
        // empty parameter map, so the account data lives only in these properties.
        EventTracker.getInstance().setGlobalProperty("account_id", accountId);
        EventTracker.getInstance().setGlobalProperty("android_id", DeviceInfo.getAndroidId(MuMuApiImpl.getApplication()));

        EventTracker.getInstance().logEventWithParams(eventName, new HashMap<>());
    }

    public static void reportFloatingBallHidden(String accountId, String packageName, String appName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_id", accountId);
        params.put("package_name", packageName);
        params.put("app_name", appName);
        EventTracker.getInstance().logEventWithParams("floating_ball_hide", params);
    }

    public static void reportUpgrade(String eventName, String remoteVer, String downloadUrl, String installPkgMd5, long installPkgSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_ver", DeviceInfo.getAppVersion());
        params.put("upgrade_ver", remoteVer);
        params.put("upgrade_url", downloadUrl);
        params.put("upgrade_md5", installPkgMd5);
        params.put("upgrade_size", installPkgSize);
        EventTracker.getInstance().logEventWithParams(eventName, params);
    }

    public static void reportPopup(String eventName, String popupId, String popupUserCenter, String popupUrl, String popupCopy) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("popup_id", popupId);
        // The optional popup fields are added only when non-null and non-empty. An empty string
        // therefore leaves the key out entirely instead of sending "".
        if (!TextUtils.isEmpty(popupUserCenter)) {
            params.put("popup_usercenter", popupUserCenter);
        }
        if (!TextUtils.isEmpty(popupUrl)) {
            params.put("popup_url", popupUrl);
        }
        if (!TextUtils.isEmpty(popupCopy)) {
            params.put("popup_copy", popupCopy);
        }

        EventTracker.getInstance().logEventWithParams(eventName, params);
    }

    /**
     * Package-private. A non-positive onlineTime, such as 0, returns without logging, so
     * role_online_time is only sent with a positive duration.
     */
    static void reportRoleOnlineTime(String accountId, String roleId, String roleName, String level,
                                     String server, String serverName, long onlineTime) {
        if (onlineTime <= 0) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("account_id", accountId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", level);
        params.put("server", server);
        params.put("server_name", serverName);
        params.put("online_time", onlineTime);
        EventTracker.getInstance().logEventWithParams("role_online_time", params);
    }

    public static void reportPaymentRequest(String priceRequest, String currency, String sn, String productId,
                                            String productName, String server, String roleId) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            // The currency comes from the caller here, whereas reportPaymentResult fixes it to
            // "CNY". A price that fails to parse leaves cash out and still logs the other six
            // keys.
            params.put("cash", Double.parseDouble(priceRequest));
        } catch (NumberFormatException ignored) {
        }
        params.put("currency", currency);
        params.put("sn", sn);
        params.put("product_id", productId);
        params.put("product_name", productName);
        params.put("server", server);
        params.put("role_id", roleId);

        EventTracker.getInstance().logEventWithParams("payment_request", params);
    }

    public static void configureTracker(String env, String cUrl, boolean isProd, boolean isAnonymous) {
        EventTracker.TrackerConfig config = new EventTracker.TrackerConfig();
        // The string "game" is appended straight to the base directory string, with no separator
        // added at this point.
        config.dataPath = PayloadCodec.StorageDirs.getInternalBaseDir(MuMuApiImpl.getApplication()) + "game";
        config.production = isProd;
        config.env = env;
        config.product = "mumusdk";
        config.sdkVersion = MumuApiClient.SDK_VERSION;
        // anonymous sessions carry no user token
        if (!isAnonymous) {
            // The client id is read only for non-anonymous sessions. For anonymous ones, token
            // keeps whatever value a new TrackerConfig holds.
            config.token = UserManager.getInstance().getClientId();
        }
        config.anonymous = isAnonymous;
        config.url = cUrl;
        EventTracker.getInstance().configure(config);
    }

    public static void reportEventMap(HashMap<String, Object> params) {
        // EventTracker gets its own shallow copy of the map. AnalyticsReporter gets JSON built from
        // the caller's map.
        EventTracker.getInstance().logEventMap(new HashMap<>(params));
        // 上报第二套sdk事件
        AnalyticsReporter.reportGameEvent(new JSONObject(params));
    }

    public static void setTrackingEnabled(boolean enabled) {
        EventTracker.getInstance().setEnabled(enabled);
    }

    public static void reportBubbleShown(String eventName, int bubbleType) {
        HashMap<String, Object> params = new HashMap<>();
        // The int is autoboxed, so bubble_type is sent as an Integer.
        params.put("bubble_type", bubbleType);
        EventTracker.getInstance().logEventWithParams(eventName, params);
    }

    public static void reportSdkInit() {
        HashMap<String, Object> params = new HashMap<>();
        // The app version is the only parameter. The event name init_sdk is fixed and cannot be
        // chosen by the caller.
        params.put("app_ver", DeviceInfo.getAppVersion());
        EventTracker.getInstance().logEventWithParams("init_sdk", params);
    }

    public static void reportPopupClick(String eventName, String popId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("popup_id", popId);
        EventTracker.getInstance().logEventWithParams(eventName, params);
    }

    public static void reportLogout() {
        // reset online time counter
        OnlineCounter oc = MuMuApiImpl.getInstance().getOnlineCounter();
        if (oc != null) {
            oc.reset();
        }

        // The keys are set to empty strings rather than removed, so later events can still carry
        // account_id and android_id, just with empty values.
        EventTracker.getInstance().setGlobalProperty("account_id", "");
        EventTracker.getInstance().setGlobalProperty("android_id", "");
    }

}
