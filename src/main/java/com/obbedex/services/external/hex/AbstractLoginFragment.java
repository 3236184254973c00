/*
 * Base page for login screens: it sends SMS codes, submits account and code logins, and posts
 * analytics and recent-account saves to the login host's handler. A code send runs sendSmsCode,
 * then sendCodeWithCheck, then ensureDeviceThen, which creates a device session when UserManager
 * holds no session key and only then calls verifyPhoneLogin. SendCodeCallback reports the send's
 * outcome through onLoginDone, while login replies reach the empty hooks onLoginResult and
 * onVerifyResult, which subclasses override along with getPageType. Steps that need an activity
 * prefer mAc, fall back to getActivity(), and do nothing when both are null; reporting steps do
 * nothing when no LoginHost is found for mAc.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obbedex.services.activity.ActivityRegistry;
import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面基类
 */
abstract public class AbstractLoginFragment extends BaseFragment {

    public static String fromKey = "from";
    public static String loginFromKey = "login_from";
    public static String isBindPhoneKey = "is_bind_phone";
    /**
     * A non-empty mobile selects the token variant of the send request; an empty or null mobile sends
     * by codeType alone.
     */
    private void verifyPhoneLogin(String mobile, String codeType, final ResponseCallback<BaseResponse> channelCallback) {
        if (!TextUtils.isEmpty(mobile)) {
            MumuApiClient.getInstance().sendCaptcha(mobile, codeType, channelCallback);
        } else {
            MumuApiClient.getInstance().sendPhoneCode(codeType, channelCallback);
        }
    }

    /**
     * Maps page-type codes 1 to 14 to the page titles that getPageName returns for analytics; any
     * other code, including 0 or a negative value, yields an empty string.
     */
    public static String describePage(int pageType) {
        switch (pageType) {
            case 1:
                return "手机(短信)登录页面";
            case 2:
                return "密码登录页面";
            case 3:
                return "微信登录页面";
            case 4:
                return "已有账号(快速登录)页面";
            case 5:
                return "ID注册页面";
            case 6:
                return "已有账号点击任意账号进行登录后-登录失败弹窗";
            case 7:
                return "ID注册-手机号页面";
            case 8:
                return "微信登录-手机号页面";
            case 9:
                return "ID注册-绑定成功页面";
            case 10:
                return "微信登录-绑定成功页面";
            case 11:
                return "隐私协议二次确认弹窗";
            case 12:
                return "退出登录二次确认弹窗";
            case 13:
                return "ID注册-跳过绑定成功页面";
            case 14:
                return "微信登录-跳过绑定成功页面";
            default:
                return "";
        }
    }

    /**
     * Prefers mAc and falls back to getActivity(); with neither, nothing is sent and no callback
     * fires.
     */
    void sendCodeWithCheck(final String mobile, final String codeType) {
        Activity ac = mAc;
        if (ac == null) {
            ac = getActivity();
        }
        if (ac == null) {
            return;
        }
        ensureDeviceThen(mobile, codeType, new SendCodeCallback(this, ac, ac, mobile, codeType));
    }

    /**
     * Requests may only be made once a device session exists, so an empty session key triggers
     * initDevice first and the send follows in its callback; with a key present the send goes out
     * at once. A null UserManager or no activity returns early, and channelCallback then never
     * fires.
     */
    private void ensureDeviceThen(final String mobile, final String codeType, final ResponseCallback<BaseResponse> channelCallback) {
        UserManager accountManager = UserManager.getInstance();
        if(accountManager==null){
            return;
        }
        String sessionKey = accountManager.getSessionKey();
        if (TextUtils.isEmpty(sessionKey)) {
            Activity ac = mAc;
            if (ac == null) {
                ac = getActivity();
            }
            if (ac == null) {
                return;
            }
            // 设备上报之后才可访问接口
            ResponseCallback<DeviceInitResponse> response = new ResponseCallback<DeviceInitResponse>(ac) {
                @Override
                public void onSuccess(DeviceInitResponse data) {
                    if (data != null) {
                        // The returned device id and key become the session that later calls check
                        // through getSessionKey.
                        UserManager.getInstance().createSession(data.getDeviceId(), data.getDeviceKey());
                    }
                    // The send still goes ahead when data is null, in which case no session is
                    // created.
                    verifyPhoneLogin(mobile, codeType, channelCallback);
                }

                @Override
                public void onError(int code, String message) {
                    // Device-init failures are passed to the send callback, so the page sees a
                    // single error path.
                    if (channelCallback != null) {
                        channelCallback.onError(code, message);
                    }
                }
            };
            MumuApiClient.getInstance().initDevice(response);
        } else {
            verifyPhoneLogin(mobile, codeType, channelCallback);
        }
    }

    /**
     * Subclasses return the code that describePage names and that analytics, recent-account
     * storage and SendCodeCallback's page-1 event all key on.
     */
    abstract public int getPageType();

    /**
     * Returns the host's getMainHandler(), which every reporting method below posts to; null when
     * no host is registered.
     */
    public Handler getLoginHandler() {
        LoginHost moduleLogin = getLoginModule();
        if (moduleLogin != null) {
            return moduleLogin.getMainHandler();
        }
        return null;
    }

    /**
     * Returns the host's callback handler, or null without a host.
     */
    public Handler getMainHandler() {
        LoginHost moduleLogin = getLoginModule();
        if (moduleLogin != null) {
            return moduleLogin.getCallbackHandler();
        }
        return null;
    }

    public LoginHost getLoginModule() {
        // The lookup uses mAc only, without the getActivity() fallback, so it yields null while
        // mAc is null.
        LaunchHandler moduleLogin = ActivityRegistry.getInstance().getLaunchHandler(mAc);
        if (moduleLogin != null) {
            return moduleLogin.getLoginHost();
        }
        return null;
    }

    /**
     * Empty hooks; subclasses override the ones their page needs.
     */
    public void onReset() {
    }

    public void onStateChanged(String ticket, boolean fromOtherTab) {
    }

    public void onSwitchChanged(boolean enabled) {
    }

    public void onCodeChecked(String mobile, String code, boolean success) {
    }

    public void onLoadingChanged(boolean hasSecondText) {
    }

    public void onVerifyStarted(String account, String pwd, boolean viaDialog) {
    }

    /**
     * Logs in with account through skipMobileBind. A success ends in onLoginResult(response, -1,
     * null) and an error in onLoginResult(null, code, message).
     */
    public void loginWithAccount(final String account) {
        Activity ac = mAc;
        if (ac == null) {
            ac = getActivity();
        }
        if (ac == null) {
            return;
        }

        final Activity activity = ac;
        MumuApiClient.getInstance().skipMobileBind(account,
                new ResponseCallback<LoginResponse>(ac) {
                    @Override
                    protected String handleVerify(LoginResponse response) {
                        if (response == null) {
                            // A null response yields an empty string, so no verify page is opened.
                            return "";
                        }
                        return LoginManager.openVerifyWebView(activity,
                                response.nickName,
                                response);
                    }

                    @Override
                    public void onFinish(final LoginResponse response) {
                        if (response == null) {
                            // A null response goes to the default handling.
                            super.onFinish(null);
                            return;
                        }
                        int code = response.getCode();
                        // Codes other than success, need-set-password and need-second-verify take
                        // the default path; those three go straight to onLoginResult, posted to
                        // the main thread.
                        if (code != API_SUCCESS && code != API_NEED_SET_PASSWORD && code != API_NEED_SECOND_VERIFY) {
                            super.onFinish(response);
                        } else {
                            MumuApiClient.runOnMainThread(new Runnable() {
                                public void run() {
                                    onLoginResult(response, -1, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        onLoginResult(loginResponse, -1, null);
                    }

                    @Override
                    public void onError(int code, String message) {
                        onLoginResult(null, code, message);
                    }
                });
    }

    public void onLoginResult(LoginResponse response, int code, String message) {
    }

    public void onCodeSent(String mobile, String code, boolean showLoading) {
    }

    public void onVerifyResult(LoginResponse response, String mobile, int code, String message) {
    }

    /**
     * Posts to the login handler, and reportFailure posts once more, so the analytics call runs
     * two handler turns later; nothing is reported without a host.
     */
    public void reportFailureForPage(int code, String message, boolean showToast) {
        final Handler handler = getLoginHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    reportFailure(getPageType(), code, message, showToast);
                }
            });
        }
    }

    public void reportFailure(final int pageType, final int errorCode, final String message, final boolean showToast) {
        final Handler handler = getLoginHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    // Records a failed result for pageType with the error code and message.
                    AnalyticsReporter.reportLoginResult(pageType, false, errorCode, message, showToast);
                }
            });
        }
    }

    public void handleFailure(int code, String message, boolean showToast) {
        reportFailureForPage(code, message, showToast);
    }


    /**
     * Records a successful result; the caller's boolean fills the last argument of
     * reportLoginResult, the one reportFailure fills with showToast.
     */
    public void reportResult(final int pageType, final boolean success) {
        final Handler handler = getLoginHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AnalyticsReporter.reportLoginResult(pageType, true, -1, null, success);
                }
            });
        }
    }

    /**
     * Posts reportResult for the current page, handing showToast over as its success argument.
     */
    public void reportLoadingState(boolean showToast) {
        Handler handler = getLoginHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    reportResult(getPageType(), showToast);
                }
            });
        }
    }

    /**
     * Reports a button click named by message and tagged with the current page name.
     */
    public void reportPageToast(final String message) {
        final Handler handler = getLoginHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    AnalyticsReporter.reportButtonClick(message, getPageName());
                }
            });
        }
    }

    public void reportPageShown() {
        final Handler handler = getLoginHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Records a page view with both the page code and its name.
                    AnalyticsReporter.reportLoginPageView(getPageType(), getPageName());
                }
            });
        }
    }

    /**
     * The click report and event are recorded whether or not sendCodeWithCheck sends anything,
     * since it may return early without an activity.
     */
    public void sendSmsCode(String mobile, String codeType) {
        sendCodeWithCheck(mobile, codeType);
        reportPageToast("获取验证码");
        GameEventReporter.trackEvent("login_sms_send");
    }

    /**
     * mobile is stored in the callback and reaches onVerifyResult as the mobile argument.
     */
    public void requestVerifyLogin(final String ticket, final String mobile, final String verifyCode) {
        Activity ac = mAc;
        if (ac == null) {
            ac = getActivity();
        }
        if (ac == null) {
            return;
        }
        // VerifyCallback handles the reply and passes mobile on to onVerifyResult.
        MumuApiClient.getInstance().registerByMobileBind(ticket,
                mobile,
                verifyCode, new VerifyCallback(this, ac, ac, mobile));
    }

    public void onLoginDone(boolean success, String message) {
    }

    /**
     * Keeps each page's saved accounts most recent first without repeating the given account:
     * stored [b, a, c] plus a gives [a, b, c]. A null account returns at once; the work runs on
     * the login handler, and any exception goes to ErrorLogger rather than being thrown.
     */
    public void saveRecentAccount(final String account) {
        if (account == null) {
            return;
        }
        Handler handler = getLoginHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = getContext();
                        if (context == null) return;

                        // Each page type has its own stored list.
                        int pageType = getPageType();
                        List<String> accounts = MuMuPrefs.getLoginShareAccounts(context, pageType);
                        ArrayList<String> arrayList = new ArrayList<>();
                        if (accounts != null) {
                            arrayList.addAll(accounts);
                        }
                        // remove(Object) drops the first equal entry before the account is put at
                        // index 0.
                        arrayList.remove(account);
                        arrayList.add(0, account);
                        MuMuPrefs.setLoginShareAccounts(context, pageType, arrayList);
                    } catch (Exception ex) {
                        ErrorLogger.report(ex);
                    }
                }
            });
        }
    }

    public String getPageName() {
        // Falls back to an empty name for page types outside 1 to 14.
        return describePage(getPageType());
    }

}
