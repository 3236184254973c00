/*
 * Fronts a primary MuMuApiInterface with a second implementation from MuMuApiImpl.getInstance(),
 * and picks for each call which one does the work. Most operations try the MuMuApiImpl instance
 * first when enableSharedLibrary() holds and return if it succeeds. They fall back to the primary
 * only if that call throws. The setters and registerLoginCallback go to the primary every time and
 * are then repeated on the second instance. Initialisation runs beforeInit, then the primary init,
 * and starts the second instance only after the primary reports success; callbacks, login info and
 * event types are copied between the two packages' parallel types.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.util.Log;

import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.hex.SharedServiceRegistry;
import com.obbedex.services.external.hex.AnalyticsProxy;
import com.obbedex.shared.services.core.MuMuApiImpl;
import com.obbedex.shared.services.external.MuMuGameEventType;
import com.obbedex.shared.services.external.MuMuInitCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Both delegates are fixed at construction and no other fields exist, so the routing of each call
 * rests only on enableSharedLibrary() at that moment.
 */
public class MuMuApiProxy implements MuMuApiInterface, MuMuSharedProxy {
    private static final String TAG = "MuMuApiProxy";
    /**
     * Primary delegate; used whenever the second instance is disabled or throws, and always for
     * init, the setters and registerLoginCallback.
     */
    private final MuMuApiInterface mMuMuApi;
    /**
     * Null when getInstance() failed; enableSharedLibrary() then stays false, so none of the
     * guarded calls below dereference it.
     */
    private final MuMuApiImpl mShareMuMuApi;

    public MuMuApiProxy(MuMuApiInterface mumuApi) {
        mMuMuApi = mumuApi;
        MuMuApiImpl shareApi;
        try {
            shareApi = MuMuApiImpl.getInstance();
            Log.w(TAG, "MuMuApiProxy: get shared MuMuApiImpl == " + shareApi);
        } catch (Throwable e) {
            e.printStackTrace();
            shareApi = null;
        }
        mShareMuMuApi = shareApi;
    }

    /**
     * Runs before either init so the value isEnableSharedLibraryInner reports for this activity's
     * package reaches MuMuSharedClient before the primary starts; it is skipped when the instance
     * is null, and any failure is printed and the value is not passed on.
     */
    private void beforeInit(Activity activity) {
        if (mShareMuMuApi != null) {
            try {
                MuMuSharedClient.setEnableSharedLibraryInner(
                        mShareMuMuApi.isEnableSharedLibraryInner(activity, 388, activity.getPackageName()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used only for the second instance's init: on success it registers the AnalyticsProxy
     * singleton with SharedServiceRegistry, while failure and privacy results are ignored because
     * the game's callback has already been given the primary's outcome.
     */
    private MuMuInitCallback createSharedMuMuInitCallback() {
        return new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                SharedServiceRegistry.getInstance().register(AnalyticsProxy.getInstance());
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onPrivacyResult(boolean status) {

            }
        };
    }

    @Override
    public boolean enableSharedLibrary() {
        // Both conditions must hold: the global switch in MuMuSharedClient and an instance that
        // was obtained. It is evaluated on every call, so routing follows the switch if it
        // changes.
        return MuMuSharedClient.isEnableSharedLibrary() && mShareMuMuApi != null;
    }

    @Override
    public void init(Activity activity, String appId, String appKey, boolean usingDebugService,
                     com.obbedex.services.external.MuMuInitCallback callback) {
        beforeInit(activity);
        // The caller's callback is wrapped so the second instance starts only after the primary
        // succeeds; failure and privacy results pass straight through, and in those cases the
        // second instance is never initialised.
        mMuMuApi.init(activity, appId, appKey, usingDebugService, new com.obbedex.services.external.MuMuInitCallback() {
            @Override
            public void onSuccess() {
                // The caller hears of success before the second init begins, and an exception from
                // that init is only printed, so the game's callback never sees it.
                callback.onSuccess();
                if (enableSharedLibrary()) {
                    try {
                        mShareMuMuApi.init(activity, appId, appKey, usingDebugService,
                                createSharedMuMuInitCallback());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }

            @Override
            public void onPrivacyResult(boolean status) {
                callback.onPrivacyResult(status);
            }
        });
    }

    @Override
    public void init(Activity activity, com.obbedex.services.external.MuMuInitCallback callback) {
        beforeInit(activity);
        // Same sequence as the five-argument init, with no credentials passed to either delegate.
        mMuMuApi.init(activity, new com.obbedex.services.external.MuMuInitCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                if (enableSharedLibrary()) {
                    try {
                        mShareMuMuApi.init(activity, createSharedMuMuInitCallback());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }

            @Override
            public void onPrivacyResult(boolean status) {
                callback.onPrivacyResult(status);
            }
        });
    }

    @Override
    public Map<String, String> clientFeature() {
        // Returns the second instance's feature map when enabled and the primary's map if that
        // call throws; the caller gets one map or the other, never a merge.
        if (enableSharedLibrary()) {
            try {
                return mShareMuMuApi.clientFeature();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mMuMuApi.clientFeature();
    }

    @Override
    public void uploadGameEvent(Activity activity, com.obbedex.services.external.MuMuGameEventType type, String roleId,
                                String roleName, String roleLevel, String serverId, String serverName) {
        // Routing pattern used by the forwarding methods that follow: try the second instance and
        // return on success, or print any Throwable and fall through to the primary with the
        // original, unconverted arguments.
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.uploadGameEvent(activity, convert(type), roleId, roleName, roleLevel, serverId, serverName);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.uploadGameEvent(activity, type, roleId, roleName, roleLevel, serverId, serverName);
    }

    @Override
    public void uploadGameEvent(Activity activity, com.obbedex.services.external.MuMuGameEventType type, String roleId,
                                String roleName, long roleLevel, String serverId, String serverName,
                                String roleType, String partyName, long powerNum, long gameVipLevel,
                                long gameMoney) {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.uploadGameEvent(activity, convert(type), roleId, roleName, roleLevel, serverId, serverName,
                        roleType, partyName, powerNum, gameVipLevel, gameMoney);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.uploadGameEvent(activity, type, roleId, roleName, roleLevel, serverId, serverName, roleType,
                partyName, powerNum, gameVipLevel, gameMoney);
    }

    @Override
    public void pay(Activity activity, String gameOrderId, String gameProductId, String gameProductName, String productPriceRMB,
                    String gameOrderNotifyUrl, String gameExtendInfo, String gameServerId, String gameRoleId,
                    MuMuPayCallback callback) {
        if (enableSharedLibrary()) {
            try {
                // The caller's MuMuPayCallback is wrapped so the result code passes through
                // unchanged; if this call throws, the primary pay is started with the caller's own
                // callback.
                mShareMuMuApi.pay(activity, gameOrderId, gameProductId, gameProductName, productPriceRMB, gameOrderNotifyUrl, gameExtendInfo,
                        gameServerId, gameRoleId, new com.obbedex.shared.services.external.MuMuPayCallback() {
                            @Override
                            public void onFinished(int code) {
                                callback.onFinished(code);
                            }
                        });
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.pay(activity, gameOrderId, gameProductId, gameProductName, productPriceRMB, gameOrderNotifyUrl, gameExtendInfo, gameServerId, gameRoleId,
                callback);
    }

    @Override
    public void splash(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.splash(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.splash(activity);
    }

    @Override
    public void login(Activity activity, MuMuLoginCallback callback) {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.login(activity, new com.obbedex.shared.services.external.MuMuLoginCallback() {
                    @Override
                    public void onEvent(com.obbedex.shared.services.external.MuMuLoginInfo info) {
                        // Each login event from the second instance is copied into the primary
                        // package's MuMuLoginInfo before it reaches the caller.
                        callback.onEvent(convert(info));
                    }
                });
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.login(activity, callback);
    }

    @Override
    public void registerLoginCallback() {
        // Registered on the primary unconditionally and then also on the second instance, unlike
        // the routed calls, which reach only one delegate when the first succeeds.
        mMuMuApi.registerLoginCallback();
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.registerLoginCallback();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies eleven fields one to one; a field added to either class is lost in transit unless it
     * is copied here too.
     */
    private MuMuLoginInfo convert(com.obbedex.shared.services.external.MuMuLoginInfo info) {
        MuMuLoginInfo result = new MuMuLoginInfo();
        result.setSource(info.getSource());
        result.setCode(info.getCode());
        result.setMsg(info.getMsg());
        result.setUid(info.getUid());
        result.setGameUserToken(info.getGameUserToken());
        result.setNickName(info.getNickName());
        result.setUserToken(info.getUserToken());
        result.setBindMobile(info.isBindMobile());
        result.setSetPsw(info.isSetPsw());
        result.setRegister(info.isRegister());
        result.setBindWechat(info.isBindWechat());
        return result;
    }

    /**
     * Matches by identity against four known constants. Any other value, null included, falls
     * through to ROLE_REPORT, so such events are still uploaded instead of failing.
     */
    private MuMuGameEventType convert(com.obbedex.services.external.MuMuGameEventType type) {
        if (type == com.obbedex.services.external.MuMuGameEventType.LOGIN_SUCCESS) {
            return MuMuGameEventType.LOGIN_SUCCESS;
        }
        if (type == com.obbedex.services.external.MuMuGameEventType.ROLE_CREATE_SUCCESS) {
            return MuMuGameEventType.ROLE_CREATE_SUCCESS;
        }
        if (type == com.obbedex.services.external.MuMuGameEventType.ROLE_UPGRADE) {
            return MuMuGameEventType.ROLE_UPGRADE;
        }
        if (type == com.obbedex.services.external.MuMuGameEventType.ROLE_REPORT) {
            return MuMuGameEventType.ROLE_REPORT;
        }
        return MuMuGameEventType.ROLE_REPORT;
    }

    @Override
    public void logout(Activity activity) {
        // Logout, exit, kill and quit use the same try-then-fall-back routing, so when the second
        // instance succeeds the primary is not called.
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.logout(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.logout(activity);
    }

    @Override
    public void exit() {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.exit();
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.exit();
    }

    @Override
    public void kill() {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.kill();
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.kill();
    }

    @Override
    public void quit(Activity activity, MuMuQuitCallback callback) {
        if (enableSharedLibrary()) {
            try {
                // Confirm and cancel are relayed to the caller's callback as they arrive, without
                // conversion.
                mShareMuMuApi.quit(activity, new com.obbedex.shared.services.external.MuMuQuitCallback() {
                    @Override
                    public void onConfirm() {
                        callback.onConfirm();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.quit(activity, callback);
    }

    @Override
    public void setAllowWebViewPreload(boolean allow) {
        // Applied to the primary first so the setting takes effect even when the second instance
        // is disabled or throws; setDebugMode below uses the same order.
        mMuMuApi.setAllowWebViewPreload(allow);
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.setAllowWebViewPreload(allow);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> eventMap) {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.uploadGameEvent(activity, eventMap);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mMuMuApi.uploadGameEvent(activity, eventMap);
    }

    @Override
    public void setDebugMode(boolean debug) {
        mMuMuApi.setDebugMode(debug);
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.setDebugMode(debug);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        // The caller's callback, possibly null, goes to the primary unchanged, while the wrapper
        // given to the second instance checks for null at each event, so a null callback just
        // drops those events.
        mMuMuApi.setMuMuGlobalEventCallback(callback);
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.setMuMuGlobalEventCallback(new com.obbedex.shared.services.external.MuMuGlobalEventCallback() {
                    @Override
                    public void isShowingSdkUI(boolean result) {
                        if (callback != null) {
                            callback.isShowingSdkUI(result);
                        }
                    }

                    @Override
                    public void onLogout(int code) {
                        if (callback != null) {
                            callback.onLogout(code);
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
