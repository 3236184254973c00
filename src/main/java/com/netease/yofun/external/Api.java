/*
 * Adapts the game-facing calls to the inner API singleton and maps its callbacks back onto one
 * registered HubAction. init must run first: it installs the global event callback that later
 * carries logouts and SDK-UI visibility, then starts init. uploadGameEventInfo stores the server
 * and role ids that pay sends with every later order, so a role event should come before a
 * purchase. Every callback checks mHubAction for null and drops its result when no listener is
 * registered.
 */
package com.netease.yofun.external;

import android.app.Activity;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.PayResultState;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The outer facade: hands each call on to MuMuApi and turns the MuMu callbacks into HubAction
 * calls. Init codes: 0 ok, 1 failed, 2 privacy page rejected. Pay codes: 0 ok, 9002 cancelled,
 * anything else failed.
 */
public class Api {
    private static final String TAG = "Api";
    private static final int CODE_OK = 0;
    private static final int CODE_FAILED = 1;
    private static final int CODE_PRIVACY_REJECTED = 2;

    /**
     * Read when each callback fires, not when the call is made, so a register between a call and
     * its result redirects that result.
     */
    private HubAction mHubAction;
    /**
     * From the last uploadGameEventInfo; pay sends them with the order.
     */
    private String mServerId = "";
    private String mRoleId = "";

    private Api() {
    }

    /**
     * Initialization-on-demand holder: ApiInstance is loaded, and the single Api built, on the
     * first call, and class loading makes that happen once.
     */
    public static Api getInstance() {
        return ApiInstance.instance;
    }

    public void setDebugMode(boolean debug) {
        MuMuApi.getInstance().setDebugMode(debug);
    }

    /**
     * Replaces the listener; every later result goes to the new one.
     */
    public void register(HubAction hubAction) {
        mHubAction = hubAction;
    }

    /**
     * Sets the global event callback first, so logouts from any screen reach onLogout, then runs
     * init with the app id and key from the manifest meta-data.
     */
    public void init(Activity activity) {
        ErrorLogger.log(TAG, "init");
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void isShowingSdkUI(boolean showing) {
                if (mHubAction != null) {
                    mHubAction.onIsShowingSdkUi(showing);
                }
            }

            @Override
            public void onLogout(int code) {
                if (mHubAction != null) {
                    mHubAction.onLogout(code);
                }
            }
        });
        MuMuApi.getInstance().init(activity, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                if (mHubAction != null) {
                    mHubAction.onInit(CODE_OK, "init success");
                }
            }

            @Override
            public void onFailed() {
                if (mHubAction != null) {
                    mHubAction.onInit(CODE_FAILED, "init failed");
                }
            }

            @Override
            public void onPrivacyResult(boolean status) {
                // An accepted page goes on to onSuccess or onFailed; a rejected one ends init here.
                if (!status && mHubAction != null) {
                    mHubAction.onInit(CODE_PRIVACY_REJECTED, "privacy rejected");
                }
            }
        });
    }

    public void login(Activity activity) {
        ErrorLogger.log(TAG, "login");
        MuMuApi.getInstance().login(activity, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                if (mHubAction == null) {
                    return;
                }
                // A null answer still reaches the listener, as code 1 with no user.
                if (info == null) {
                    mHubAction.onLogin(CODE_FAILED, "login failed", null);
                    return;
                }
                UserInfo userInfo = null;
                // Only code 0 builds a UserInfo. Any other code passes the inner message through
                // with a null user, which keeps HubAction's rule that userInfo is non-null on 0.
                if (info.getCode() == CODE_OK) {
                    userInfo = new UserInfo(info.getUid(), info.getGameUserToken(), info.getNickName());
                }
                mHubAction.onLogin(info.getCode(), info.getMsg(), userInfo);
            }
        });
    }

    /**
     * Remembers the server and role for later pay calls. An event without a type is dropped by the
     * reporter.
     */
    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        ErrorLogger.log(TAG, "uploadGameEventInfo", info);
        if (info == null) {
            return;
        }
        // Null ids are stored as empty strings, so pay never sends null for the server or role. A
        // role event without ids resets both to empty.
        mServerId = info.getServerId() == null ? "" : info.getServerId();
        mRoleId = info.getRoleId() == null ? "" : info.getRoleId();
        MuMuGameEventType type = null;
        if (info.getEventType() != null) {
            // The mapping goes by constant name, so both enums must share names; valueOf throws
            // IllegalArgumentException for a name the inner enum lacks, and a null type stays
            // null.
            type = MuMuGameEventType.valueOf(info.getEventType().name());
        }
        // An empty string and 0L are sent in two fixed positions for every event.
        MuMuApi.getInstance().uploadGameEvent(activity, type, info.getRoleId(), info.getRoleName(),
                info.getRoleLevel(), info.getServerId(), info.getServerName(), "", info.getPartyName(),
                0L, info.getGameVipLevel(), info.getGameMoney());
    }

    /**
     * The result arrives through the global callback's onLogout.
     */
    public void logout(Activity activity) {
        ErrorLogger.log(TAG, "logout");
        MuMuApi.getInstance().logout(activity);
    }

    public void pay(Activity activity, final PayInfo payInfo) {
        ErrorLogger.log(TAG, "pay", payInfo);
        // The double price becomes a two-decimal string, rounded half up: 6.0 gives "6.00", 6.005
        // gives "6.01" and 0 gives "0.00".
        String price = BigDecimal.valueOf(payInfo.getActualPrice()).setScale(2, RoundingMode.HALF_UP)
                .toPlainString();
        // mServerId and mRoleId come from the latest uploadGameEventInfo, or are empty if none has
        // run.
        MuMuApi.getInstance().pay(activity, payInfo.getGameOrderId(), payInfo.getGoodsId(),
                payInfo.getGoodsName(), price, payInfo.getNotifyUrl(), payInfo.getReserved(), mServerId,
                mRoleId, new MuMuPayCallback() {
                    @Override
                    public void onFinished(int code) {
                        if (mHubAction != null) {
                            // The same PayInfo object that was passed in is handed back with the
                            // result.
                            mHubAction.onPay(code, payMessage(code), payInfo);
                        }
                    }
                });
    }

    public void quit(Activity activity) {
        ErrorLogger.log(TAG, "quit");
        MuMuApi.getInstance().quit(activity, new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                if (mHubAction != null) {
                    mHubAction.onQuit(true);
                }
            }

            @Override
            public void onCancel() {
                if (mHubAction != null) {
                    mHubAction.onQuit(false);
                }
            }
        });
    }

    /**
     * Searches PayResultState in declaration order, so the first constant with a matching code
     * wins. A code with no constant, e.g. 1234, gives "pay result 1234".
     */
    private static String payMessage(int code) {
        for (PayResultState state : PayResultState.values()) {
            if (state.getCode() == code) {
                return state.name();
            }
        }
        return "pay result " + code;
    }

    private static class ApiInstance {
        private static final Api instance = new Api();
    }
}
