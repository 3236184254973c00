/*
 * Declares the calls a game makes: initialization, role and game event reporting, payment, login
 * and logout, quitting, and a few switches. Results come back through the callback interfaces
 * passed in or registered.
 */
package com.obbedex.services.external;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's public calls. core.MuMuApiImpl serves them locally; bridge.MuMuApiProxy routes each
 * one to the shared library when that is enabled and to the local implementation otherwise.
 */
public interface MuMuApiInterface {

    void init(Activity activity, String appId, String appKey, boolean usingDebugService,
              MuMuInitCallback callback);

    /**
     * Reads the app id and key from the manifest meta-data, then runs the five-argument init.
     */
    void init(Activity activity, MuMuInitCallback callback);

    Map<String, String> clientFeature();

    /**
     * Role level is a string here. The twelve-argument overload takes it as a long and adds more
     * role fields.
     */
    void uploadGameEvent(Activity activity, MuMuGameEventType type, String roleId, String roleName,
                         String roleLevel, String serverId, String serverName);

    /**
     * The slots after the type are, by position, those of GameEventReporter.reportRoleEvent:
     * roleId, roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum,
     * gameVipLevel, gameMoney.
     */
    void uploadGameEvent(Activity activity, MuMuGameEventType type, String roleId, String roleName,
                         long roleLevel, String serverId, String serverName, String roleType,
                         String partyName, long powerNum, long gameVipLevel, long gameMoney);

    /**
     * Takes the event as free-form key-value pairs instead of fixed slots.
     */
    void uploadGameEvent(Activity activity, HashMap<String, Object> eventMap);

    /**
     * The price is in yuan, e.g. "6.00".
     */
    void pay(Activity activity, String gameOrderId, String gameProductId, String gameProductName,
             String productPriceRMB, String gameOrderNotifyUrl, String gameExtendInfo,
             String gameServerId, String gameRoleId, MuMuPayCallback callback);

    void splash(Activity activity);

    /**
     * The callback is registered again on each call (see MuMuApiCallbackHandler), so only the
     * latest callback hears the result.
     */
    void login(Activity activity, MuMuLoginCallback callback);

    void registerLoginCallback();

    void logout(Activity activity);

    void exit();

    void kill();

    /**
     * The callback hears onConfirm or onCancel, depending on the quit answer.
     */
    void quit(Activity activity, MuMuQuitCallback callback);

    void setAllowWebViewPreload(boolean allow);

    void setDebugMode(boolean debug);

    /**
     * Passing null clears the slot, as MuMuApiCallbackHandler.register does.
     */
    void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback);
}
