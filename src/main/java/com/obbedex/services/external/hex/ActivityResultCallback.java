/*
 * Turns a Callback over BaseResponse into success and error callbacks that always run on the UI
 * thread of the held activity. onFinish first loops while the server asks for a second
 * verification. Each round passes the response to handleVerify and parses the JSON it returns as
 * the same response class. It then dispatches on the response code to onSuccess, onError, a
 * re-init path or a re-login dialog. Network exceptions and verify failures all reach onError with
 * code API_SUCCESS and a localized message, and the re-init counter is static, so every instance
 * in the process shares it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.view.dialog.ConfirmDialogBuilder;

/**
 * Subclasses must implement onSuccess and onError; handleVerify, onUserLogout and onNeedInit are
 * optional hooks whose defaults cancel verification, fall through to the re-login flow, and do
 * nothing.
 */
public abstract class ActivityResultCallback<T extends BaseResponse> implements Callback<T> {

    /**
     * Used for runOnUiThread, for resources and for the re-login dialog; when it is null or
     * finishing, onFinish and onException drop the result without calling back.
     */
    private Activity mActivity;

    /**
     * Counts re-init attempts for client-id errors across all instances and only ever increases in
     * this class, so after MAX_INIT_TIMES re-inits every later such error goes to onError for the
     * rest of the process.
     */
    private static int sReInitTimes = 0;

    private static final int MAX_INIT_TIMES = 3;

    public ActivityResultCallback(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onException(Exception e) {
        // Posted to the UI thread so onError always runs there, whatever thread reported the
        // exception.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 0 is reused here as the generic client-side error code, so callers must
                    // read the message rather than the code.
                    onError(API_SUCCESS,
                            mActivity.getResources().getString(
                                    ResourceHelper.getResourceId("string", "mumu_sdk_login_error_connect_server_fialed")));
                }
            });
        }
    }

    @Override
    public void onFinish(final T result) {
        // A finished or missing activity means nobody can show the result, so it is dropped before
        // any verification round starts.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        T resp = result;
        // A second verification replaces the response with the one returned by handleVerify
        while (resp.getCode() == API_NEED_SECOND_VERIFY) {
            // An empty or null return, which the default handleVerify always gives, is treated as
            // cancellation and ends the flow with the cancel message.
            String verifyJson = handleVerify(resp);
            if (TextUtils.isEmpty(verifyJson)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError(API_SUCCESS,
                                mActivity.getResources().getString(
                                        ResourceHelper.getResourceId("string", "mumu_sdk_webview_verify_cancel_confirm")));
                    }
                });
                return;
            }

            // Parsed as the runtime class of the current response, so a subclass response keeps
            // its type; null means the JSON could not be mapped, and a response that again carries
            // API_NEED_SECOND_VERIFY runs another round.
            resp = JsonMapper.fromJson(verifyJson, resp.getClass());
            if (resp == null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError(API_SUCCESS,
                                mActivity.getResources().getString(
                                        ResourceHelper.getResourceId("string", "mumu_sdk_webview_verify_data_format_error")));
                    }
                });
                return;
            }
        }

        // Copied into finals so the anonymous Runnable can capture them once resp has stopped
        // changing.
        final int code = resp.getCode();
        final String msg = resp.getMsg();
        final T response = resp;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    // All of these count as success, including waiting for WeChat login and the
                    // payment-password states, so onSuccess must check response.getCode() to tell
                    // them apart.
                    case API_SUCCESS:
                    case API_WAIT_WECHAT_LOGIN:
                    case API_ERROR_CODE_NOT_SET_PWS_PAY:
                    case API_ERROR_CODE_PWS_PAY_FAIL:
                    case API_BIND_AFTER_WECHAT_LOGIN:
                        onSuccess(response);
                        break;
                    // Only QR-code expiry, child-defend disable and PA-token errors keep their
                    // real code in onError; the other error cases pass API_SUCCESS.
                    case API_WECHAT_QR_CODE_OVERDUE:
                        onError(API_WECHAT_QR_CODE_OVERDUE, response.getMsg());
                        break;
                    case API_PARAMS_ERROR:
                    case API_SDK_VERSION_NOT_SUPPORT:
                    case API_SERVER_ERROR:
                    case API_MATRIX_SERVER_ERROR:
                    case API_NEED_SET_PASSWORD:
                        onError(API_SUCCESS, response.getMsg());
                        break;

                    // Clears the session and logs all accounts out, then lets the subclass init
                    // again via onNeedInit; counter 0, 1 and 2 each re-init, so the fourth such
                    // error goes to onError instead.
                    case API_SDK_CI_NOT_MATCH:
                        if (sReInitTimes >= MAX_INIT_TIMES) {
                            onError(API_SUCCESS, response.getMsg());
                        } else {
                            sReInitTimes++;
                            UserManager.getInstance().clearSession();
                            UserManager.getInstance().logoutAll();
                            onNeedInit();
                        }
                        break;
                    // Also clears the cache and refreshes the client id, pushing the new id into
                    // MumuApiClient before onNeedInit so the next request carries it.
                    case API_SDK_CI_INVALID:
                    case API_SDK_DEVICE_INFO_INVALID:
                        if (sReInitTimes >= MAX_INIT_TIMES) {
                            onError(API_SUCCESS, response.getMsg());
                        } else {
                            sReInitTimes++;
                            UserManager.getInstance().clearSession();
                            UserManager.getInstance().logoutAll();
                            UserManager.getInstance().clearCache();
                            UserManager.getInstance().refreshClientId();
                            MumuApiClient.getInstance().setClientId(UserManager.getInstance().getClientId());
                            onNeedInit();
                        }
                        break;
                    case API_INVALID_TOKEN:
                        // A true return means the subclass handled the invalid token itself;
                        // otherwise the user goes through the re-login dialog and logout.
                        if (!onUserLogout(response.getMsg())) {
                            promptReLoginDialog(response.getMsg());
                        }
                        break;
                    case API_CHILD_DEFEND_DISABLE:
                        // An empty message is passed, so receivers act on the code alone.
                        onError(API_CHILD_DEFEND_DISABLE, "");
                        break;
                    case API_INVALID_PA_TOKEN:
                        onError(API_INVALID_PA_TOKEN, response.getMsg());
                        break;
                    default:
                        // Codes not listed, including declared ones such as
                        // API_MIX_CREATE_ORDER_ERROR or API_CHILD_DEFEND_CONSUME_LIMIT, fall back
                        // to the server message, or to a generic unknown-error string when that is
                        // empty.
                        onError(API_SUCCESS,
                                TextUtils.isEmpty(msg) ?
                                        mActivity.getResources().getString(
                                                ResourceHelper.getResourceId("string", "mumu_sdk_unknown_error")) : msg);
                }
            }
        });
    }

    /**
     * Hook for the second-verification step: return the JSON of the verified response, or an empty
     * string to cancel; without an override every API_NEED_SECOND_VERIFY answer becomes the cancel
     * error.
     */
    protected String handleVerify(T result) {
        return "";
    }

    public abstract void onSuccess(T result);

    public abstract void onError(int errorCode, String message);

    /**
     * Return true to take over invalid-token handling; the default false shows the re-login flow.
     */
    public boolean onUserLogout(String msg) {
        return false;
    }

    /**
     * Runs on the UI thread after session state was cleared for a client-id error; the default
     * does nothing, so the request is then neither retried nor reported.
     */
    public void onNeedInit() {
    }

    /**
     * Marks the stored account logged out, drops its three tokens, saves it and removes it from
     * shared logins, then passes 205 to the handler's onLogout and relaunches through
     * LaunchHandler with type 1.
     */
    private void finishLogout() {
        LoginSession session = UserManager.getInstance().getLoginAccount();
        // With no logged-in account, only the logout notification and relaunch run.
        if (session != null) {
            session.setLogin(false);

            AnalyticsReporter.reportGameLogout();
            session.setToken(null);
            session.setPlatformToken(null);
            session.setGameToken(null);
            UserManager.getInstance().saveAccount(session);
            ShareLoginManager.INSTANCE.removeUser(session);
        }

        MuMuApiImpl.getInstance().getHandler()
                .onLogout(205);
        LaunchHandler.launchWithType(mActivity, 1);

    }

    protected void promptReLoginDialog(String msg) {
        // A non-empty message appears in a non-cancelable dialog whose confirm button performs the
        // logout, so the user must acknowledge it; an empty message logs out at once.
        if (!TextUtils.isEmpty(msg)) {
            new ConfirmDialogBuilder(mActivity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishLogout();
                                }
                            }).show();
        } else {
            finishLogout();
        }
    }

    /**
     * Response codes compared against BaseResponse.getCode(); 0 also serves as the generic error
     * code passed to onError.
     */
    public static final int API_SUCCESS = 0;
    public static final int API_PARAMS_ERROR = 1001;
    public static final int API_SDK_VERSION_NOT_SUPPORT = 1002;
    public static final int API_WECHAT_QR_CODE_OVERDUE = 1301;
    public static final int API_WAIT_WECHAT_LOGIN = 1302;
    public static final int API_NEED_SET_PASSWORD = 2001;
    public static final int API_SERVER_ERROR = 5001;
    public static final int API_MATRIX_SERVER_ERROR = 5006;
    public static final int API_MIX_CREATE_ORDER_ERROR = 1211;

    public static final int API_SDK_CI_NOT_MATCH = 1006;
    public static final int API_SDK_CI_INVALID = 1007;
    public static final int API_SDK_DEVICE_INFO_INVALID = 1008;
    public static final int API_SDK_COIN_BALANCE_NO_ENOUGH = 1201;

    public static final int API_INVALID_TOKEN = 4001;
    public static final int API_INVALID_TOKEN_GAME = 4002;

    public static final int API_BIND_AFTER_WECHAT_LOGIN = 3002;
    public static final int API_NEED_SECOND_VERIFY = 3001;

    public static final int API_ERROR_CODE_NOT_SET_PWS_PAY = 2101;
    public static final int API_ERROR_CODE_PWS_PAY_FAIL = 2102;

    public static final int API_INVALID_PA_TOKEN = 4012;
    public static final int API_CHILD_DEFEND_DISABLE = 4010;

    public static final int API_CHILD_DEFEND_CONSUME_LIMIT = 4011;
}
