/*
 * Shows a WeChat QR code for signing in, binding WeChat to the logged-in account, or verifying
 * identity before a protected change. It then polls the server every five seconds until the scan
 * is confirmed or fails. The "from" argument selects the mode: 2 binds, 3 verifies for the action
 * named by "verify_type", and any other value signs in. onCreateView inflates the layout and calls
 * initViews and loadQrcodeByType, which fetches a ticket. showQrcode stores that ticket, loads its
 * image and starts pollWechatStatus, whose result handlers either poll again on a waiting code or
 * update state and navigate. wechatTicket is the shared state sent with every status query.
 */
package com.obbedex.services.login;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.AnalyticsProxy;
import com.obbedex.services.external.hex.ActivityResultCallback;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.BindPhoneFragment;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.AnalyticsReporter;
import com.obbedex.services.external.hex.GameEventReporter;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.LoginSession;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.WechatVerifyResponse;
import com.obbedex.services.external.hex.PasswordResetFragment;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.UserProfile;
import com.obbedex.services.external.hex.WechatTicketResponse;
import com.obbedex.services.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginFragment extends BaseFragment implements FragmentBackHandler {
    private TextView refreshView;
    private ImageView qrcodeView;
    /**
     * Mode selector read from the "from" argument, defaulting to 0 (sign-in); loadQrcodeByType,
     * updateTipText, pollWechatStatus and exitPage all branch on it.
     */
    private int fromType;
    private View loadingLayout;
    private ImageView resultView;
    private TextView tipView;
    /**
     * Action being verified in mode 3; it picks the title, is sent with the QR request and picks
     * the destination fragment after verification.
     */
    private String verifyType;
    /**
     * Forwarded unchanged under BaseFragment.FROM_TAG to the fragment opened after a successful
     * verification.
     */
    private String fromTag;
    /**
     * Ticket of the QR code currently shown; it starts empty so pollWechatStatus can tell that no
     * code has been issued, and it is replaced each time showQrcode receives a new one.
     */
    private String wechatTicket = "";
    /**
     * Kept across onCreateView calls so a re-created view reuses the same layout and QR state
     * instead of fetching a new code.
     */
    protected View rootView;

    /**
     * Title bar wiring for modes 2 and 3: back runs exitPage, and close lets the activity delegate
     * decide through finishByPayState before finishing the activity.
     */
    private void setupTitleBar(int titleResId) {
        TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_title_bar_view"));
        titleBarView.setBackListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WechatLoginFragment.this.exitPage();
            }
        },  getString(titleResId));
        
        titleBarView.setCloseListener( new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityDelegate baseActivityApi = WechatLoginFragment.this.getBaseActivityApi();
                // The activity finishes when there is no delegate or when finishByPayState returns
                // false; a true result leaves closing to the delegate.
                if (baseActivityApi == null || !baseActivityApi.finishByPayState(WechatLoginFragment.this.mAc)) {
                    WechatLoginFragment.this.mAc.finish();
                }
            }
        });
        // The close listener is still set, but the button is hidden when the feature flag disables
        // closing during login.
        if (ClientFeatureFlags.isLoginCloseDisabled()) {
            titleBarView.hideCloseButton();
        }
    }

    /**
     * Looks up every view by resource name through ResourceHelper; it must run before any load,
     * because the show and hide helpers use these fields.
     */
    private void initViews(View rootView) {
        qrcodeView = rootView.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_wechat_qrcode_view"));
        tipView = rootView.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_wechat_login_tip"));
        loadingLayout = rootView.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_wechat_loading_layout"));
        resultView = rootView.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_wechat_result_view"));
        refreshView = rootView.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_wechat_refresh_view"));
        TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_title_bar_view"));
        // The title depends on the mode; modes 2 and 3 share setupTitleBar, while sign-in wires
        // its own listeners below.
        switch (fromType) {
            case 2:
                setupTitleBar(ResourceHelper.getResourceId("string", ""));
                break;
            case 3:
                String str= "";
                // Default verification title, which the verifyType switch may replace; an
                // unmatched verifyType keeps it.
                int titleResId= ResourceHelper.getResourceId("string", "mumu_sdk_user_center_wechat_verify");
                switch (this.verifyType) {
                    case "mobi_bind":
                        str="";
                        titleResId=ResourceHelper.getResourceId("string", str);
                        break;
                    case "psw_change":
                        titleResId=ResourceHelper.getResourceId("string", str);
                        break;
                    case "pay_psw_change":
                        UserProfile userInfo = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
                        // A missing profile counts as having no pay password, so, for example, a
                        // user without one gets the verify-fail title, while one with a pay
                        // password set gets the modify-pay-password title.
                        str =(userInfo==null||!userInfo.isSetPayPsw())?"mumu_sdk_sdk_pay_pws_verify_fail_content":"mumu_sdk_user_center_modify_pay_password";
                        titleResId=ResourceHelper.getResourceId("string", str);
                        break;
                }
                setupTitleBar(titleResId);
                break;
            // Sign-in mode: close first reports a cancelled login through the delegate and then
            // always finishes the activity, unlike the close handler in setupTitleBar.
            default:
                titleBarView.setBackListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WechatLoginFragment.this.exitPage();
                    }
                }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_with_wechat")));
                if (ClientFeatureFlags.isLoginCloseDisabled()) {
                    titleBarView.hideCloseButton();
                }
                titleBarView.setCloseListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseActivityDelegate baseActivityApi = WechatLoginFragment.this.getBaseActivityApi();
                        if (baseActivityApi != null) {
                            baseActivityApi.cancelLogin(WechatLoginFragment.this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_cancel")), WechatLoginFragment.this.mAc);
                        }
                        WechatLoginFragment.this.mAc.finish();
                    }
                });
                GameEventReporter.trackEvent("login_wechat_page");
                break;
        }
        // Sets the mode's tip before the first load so the text is right while the spinner shows.
        updateTipText();
        Drawable refreshDrawable = getResources().getDrawable(ResourceHelper.getResourceId("drawable", "mumu_sdk_wechat_qrcode_refresh"));
        int refreshSize = getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_login_wechat_refresh_size"));
        // setCompoundDrawables draws using the drawable's own bounds, so they are sized here to
        // the refresh dimension; without bounds the icon would not appear.
        refreshDrawable.setBounds(0, 0, refreshSize, refreshSize);
        refreshView.setCompoundDrawables(refreshDrawable, null, null, null);
        // Refresh resets the tip and requests a fresh ticket for the same mode; the new ticket
        // replaces wechatTicket only once showQrcode accepts it.
        refreshView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WechatLoginFragment.this.updateTipText();
                WechatLoginFragment.this.loadQrcodeByType();
            }
        });
    }

    /**
     * This dispatch must match the one in pollWechatStatus: 2 fetches a bind code, 3 a verify
     * code, and anything else a login code.
     */
    private void loadQrcodeByType() {
        switch (fromType) {
            case 2:
                fetchQrcode();
                break;
            case 3:
                requestVerifyQrcode();
                break;
            default:
                requestLoginQrcode();
                break;
        }
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the result icon and refresh button while a request is in flight so the user cannot
     * start a second load.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * A bind code needs the current session token; with the fragment detached or no session it
     * shows the failure state and reports a fixed message without calling the server.
     */
    private void fetchQrcode() {
        LoginSession session = UserManager.getInstance().getLoginAccount();
        if (getActivity() == null || session == null) {
            showLoadFailure();
            AnalyticsReporter.reportWechatVerificationCodeResult(false, "\u5f53\u524d\u9875\u9762\u5df2\u7ecf\u9500\u6bc1");
            return;
        }
        showLoading();
        MumuApiClient.getInstance().fetchWechatBindQrCode(
                session.getToken(), new ResponseCallback<WechatTicketResponse>(getActivity()) {
                    @Override
                    public void onSuccess(WechatTicketResponse ticketResponse) {
                        AnalyticsReporter.reportFunctionButtonClick("", "");
                        showQrcode(ticketResponse);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showLoadFailure();
                        AnalyticsReporter.reportWechatVerificationCodeResult(false, message);
                    }
                });
    }

    /**
     * A login code needs no session, but LoginManager.ensureDeviceId must finish first; only then
     * is the QR request sent.
     */
    private void requestLoginQrcode() {
        if (getActivity() == null) {
            AnalyticsReporter.reportWechatVerificationCodeResult(false, "\u5f53\u524d\u9875\u9762\u5df2\u7ecf\u9500\u6bc1");
            showLoadFailure();
            return;
        }
        showLoading();
        LoginManager.ensureDeviceId(getActivity(), new LoginManager.DeviceCallback() {
            @Override
            public void onDeviceReady(String successMsg) {
                // Checked again here because the fragment may have been detached while the device
                // id was being prepared.
                if (getActivity() != null) {
                    MumuApiClient.getInstance().fetchWechatLoginQrCode(
                            new ResponseCallback<WechatTicketResponse>(getActivity()) {
                                @Override
                                public void onSuccess(
                                        WechatTicketResponse ticketResponse) {
                                    showQrcode(ticketResponse);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    showLoadFailure();
                                    AnalyticsReporter.reportWechatVerificationCodeResult(
                                            false, message);
                                }
                            });
                } else {
                    AnalyticsReporter.reportWechatVerificationCodeResult(false, "\u5f53\u524d\u9875\u9762\u5df2\u7ecf\u9500\u6bc1");
                    showLoadFailure();
                }
            }

            @Override
            public void onDeviceError(int errorCode, String errorMsg) {
                // Device errors go through handleError, so code 1301 shows a warning rather than
                // the failure icon.
                handleError(errorMsg, errorCode);
            }
        });
    }

    /**
     * A verify code needs the session token and a non-empty verifyType, which is sent with the
     * request; if either is missing it fails before calling the server.
     */
    private void requestVerifyQrcode() {
        LoginSession session = UserManager.getInstance().getLoginAccount();
        if (getActivity() == null || session == null || this.verifyType.isEmpty()) {
            AnalyticsReporter.reportWechatVerificationCodeResult(false, "\u5f53\u524d\u9875\u9762\u5df2\u7ecf\u9500\u6bc1");
            showLoadFailure();
            return;
        }
        showLoading();
        MumuApiClient.getInstance().fetchWechatVerifyQrCode(session.getToken(), this.verifyType,
                new ResponseCallback<WechatTicketResponse>(getActivity()) {
                    @Override
                    public void onSuccess(WechatTicketResponse ticketResponse) {
                        showQrcode(ticketResponse);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showLoadFailure();
                        AnalyticsReporter.reportWechatVerificationCodeResult(false, message);
                    }
                });
    }

    /**
     * Failure state with no message text, used when no QR code could be obtained; refresh is shown
     * so the user can retry.
     */
    private void showLoadFailure() {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_wechat_login_failed"));
        tipView.setText("");
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the tip string resource for the current mode; each branch sets the text and returns
     * directly.
     */
    private void updateTipText() {
        TextView textView;
        String key;
        switch (fromType) {
            case 1:
                textView = tipView;
                key = "";
                textView.setText(ResourceHelper.getResourceId("string", key));
                return;
            case 2:
                textView = tipView;
                key = "";
                textView.setText(ResourceHelper.getResourceId("string", key));
                return;
            default:
                textView = tipView;
                key = "";
                textView.setText(ResourceHelper.getResourceId("string", key));
                return;
        }
    }

    /**
     * Accepts the response only when both the image URL and the ticket are present and the
     * fragment is attached; otherwise it shows the failure state and keeps the previous ticket.
     */
    private void showQrcode(WechatTicketResponse ticketResponse) {
        hideLoading();
        String qrcodeUrl = ticketResponse.getQrcodeUrl();
        String ticket = ticketResponse.getWechatTicket();
        if (qrcodeUrl != null && ticket != null && getActivity() != null) {
            // Stored before the image loads because the polling started from onLoaded reads
            // wechatTicket.
            this.wechatTicket = ticket;
           new ImageLoader(getActivity()).load(qrcodeUrl, new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    qrcodeView.setImageBitmap(bitmap);
                    WechatLoginFragment.this.updateTipText();
                    // Polling starts only once the bitmap is on screen, so a failed image load
                    // never starts a status loop.
                    WechatLoginFragment.this.pollWechatStatus();
                    AnalyticsReporter.reportWechatVerificationCodeResult(true, "");
                }

                @Override
                public void onFailed() {
                   showLoadFailure();
                    AnalyticsReporter.reportWechatVerificationCodeResult(false, "");
                }
            });
        } else {
            showLoadFailure();
        }
    }

    /**
     * One sign-in status query for the current ticket; success goes to handleAuthResult, while
     * errors record the failure events and end the loop through handleError.
     */
    private void authorizeWechat() {
        MumuApiClient.getInstance().loginByWechat(this.wechatTicket, new ResponseCallback<LoginResponse>(getActivity()) {
            @Override
            public void onSuccess(LoginResponse response) {
                handleAuthResult(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                GameEventReporter.trackEvent("login_wechat_auth_fail");
                GameEventReporter.trackEvent("login_wechat_fail");
                handleError(message, errorCode);
            }

            // Records the auth-success event and returns whatever LoginManager.openVerifyWebView
            // returns for this response.
            @Override
            protected String handleVerify(LoginResponse response) {
                GameEventReporter.trackEvent("login_wechat_auth_success");
                return LoginManager.openVerifyWebView(WechatLoginFragment.this.getActivity(), "", response);
            }
        });
    }

    /**
     * Sorts the sign-in status code: waiting polls again, bind-after-login opens phone binding,
     * and any other code is treated as a completed login.
     */
    private void handleAuthResult(LoginResponse response) {
        switch (response.code) {
            case ActivityResultCallback.API_WAIT_WECHAT_LOGIN:
                // the QR code has not been confirmed yet, keep polling
                if (getActivity() != null) {
                    // The next poll is scheduled from the UI thread; if the fragment has been
                    // detached, polling stops without any message.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pollWechatStatus();
                        }
                    });
                    return;
                }
                return;
            case ActivityResultCallback.API_BIND_AFTER_WECHAT_LOGIN:
                GameEventReporter.trackEvent("login_wechat_auth_success");
                navigateToBindMobile(response);
                return;
            default:
                GameEventReporter.trackEvent("login_wechat_auth_success");
                GameEventReporter.trackEvent("login_wechat_success");
                showSuccess(response.msg);
                // The entry URL is saved before the result is dispatched to mAc, matching the
                // order in navigateToBindMobile.
                MuMuPrefs.saveEntryUrl(response);
                LoginManager.dispatchLoginResult(mAc, "", response);
                return;
        }
    }

    /**
     * One bind status query using the session token and the current ticket; without a session or
     * an attached fragment it shows the generic failure through handleError(null, -1), which ends
     * the loop.
     */
    private void bindWechatAccount() {
        LoginSession session = UserManager.getInstance().getLoginAccount();
        if (getActivity() == null || session == null) {
            handleError(null, -1);
        } else {
            MumuApiClient.getInstance().fetchWechatBindResult(session.getToken(), this.wechatTicket, new ResponseCallback<BaseResponse>(getActivity()) {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                   handleAccountBindResult(baseResponse);
                }

                @Override
                public void onError(int errorCode, String message) {
                    GameEventReporter.trackEvent("account_wechat_bind_fail");
                    handleError(message, errorCode);
                }
            });
        }
    }

    /**
     * A waiting code polls again; any other success marks WeChat as bound on both the saved
     * session and the pay profile for the current uid, then returns to AccountManageFragment.
     */
    private void handleAccountBindResult(BaseResponse response) {
        if (response.code == ActivityResultCallback.API_WAIT_WECHAT_LOGIN) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollWechatStatus();
                    }
                });
            }
            return;
        }
        GameEventReporter.trackEvent("account_wechat_bind_success");
        showSuccess(response.msg);
        // Each record is updated and saved only if it exists, so a missing session or profile is
        // skipped rather than created.
        LoginSession oldSession = UserManager.getInstance().getLoginAccount();
        if (oldSession != null) {
            oldSession.setBindWechat(true);
            UserManager.getInstance().saveAccount(oldSession);
        }
        UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (user != null) {
            user.setBindWechat(true);
            UserManager.getInstance().setPayUser(user);
        }
        BaseActivityDelegate baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.popBackStackTo("AccountManageFragment", this.mAc);
        }
    }

    /**
     * One verification status query with the session token and the current ticket; the same
     * missing-session rule as bindWechatAccount applies.
     */
    private void checkWechatVerify() {
        LoginSession session = UserManager.getInstance().getLoginAccount();
        if (getActivity() == null || session == null) {
            handleError(null, -1);
        } else {
            MumuApiClient.getInstance().fetchWechatVerifyTicket(session.getToken(), this.wechatTicket,
                    new ResponseCallback<WechatVerifyResponse>(getActivity()) {
                        @Override
                        public void onSuccess(WechatVerifyResponse datas) {
                            navigateAfterVerify(datas);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                           handleError(message, errorCode);
                        }
                    });
        }
    }

    /**
     * A waiting code polls again; otherwise the success state is shown and the fragment that
     * performs the verified action is opened.
     */
    private void navigateAfterVerify(WechatVerifyResponse datas) {
        if (datas.code == ActivityResultCallback.API_WAIT_WECHAT_LOGIN) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollWechatStatus();
                    }
                });
            }
            return;
        }
        showSuccess(datas.msg);
        Bundle bundle = new Bundle();
        // The destination receives the ticket from the verify response, not the QR ticket,
        // together with fromTag.
        bundle.putString(BaseFragment.FROM_TAG, this.fromTag);
        UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        Fragment fragment;
        String title;
        switch (verifyType) {
            case "mobi_bind":
                fragment = new BindPhoneFragment();
                bundle.putInt("bind_type", 2);
                bundle.putInt("theme", 2);
                // Bind type 2 and theme 2 are set here, while navigateToBindMobile opens the same
                // fragment with bind type 4 and theme 1.
                bundle.putInt("center_title_id", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_bind_phone"));
                bundle.putString("ticket", datas.wechatTicket);
                fragment.setArguments(bundle);
                title = "BindPhoneFragment";
               entry(fragment, true,title);
                return;
            case "psw_change":
                fragment = new PasswordResetFragment();
                bundle.putString("type", "type_update_psw_by_wechat");
                bundle.putString("ticket", datas.wechatTicket);
                bundle.putInt("theme", 2);
                // The title shows modify-password when the profile already has a password, and
                // set-password when it has none or no profile is found.
                bundle.putInt("center_title_id", ResourceHelper.getResourceId("string",(user != null && user.isSetPsw()) ? "mumu_sdk_user_center_modify_password" : "mumu_sdk_user_center_set_pw_title"));
                fragment.setArguments(bundle);
                title = "ModifyPswFragment";
                entry(fragment, true, title);
                return;
            case "pay_psw_change":
                fragment = new PasswordResetFragment();
                bundle.putInt("theme", 2);
                bundle.putString("type", "type_update_pay_psw_wechat");
                bundle.putString("ticket", datas.wechatTicket);
                bundle.putInt("center_title_id", ResourceHelper.getResourceId("string",(user != null && user.isSetPayPsw()) ? "mumu_sdk_user_center_modify_pay_password" : "mumu_sdk_sdk_pay_pws_verify_fail_content"));
                fragment.setArguments(bundle);
                title = "ModifyPswFragment";
                entry(fragment, true,title);
                return;
            // An unmatched verifyType shows success but opens nothing.
            default:
                return;
        }
    }

    /**
     * Each call starts one thread that waits and then sends a single status query for the mode;
     * the result handlers call this method again on a waiting code, which forms the polling loop.
     */
    private void pollWechatStatus() {
        // With no ticket there is nothing to query, so it shows the generic failure and starts no
        // thread.
        if (this.wechatTicket.isEmpty()) {
           handleError(null, -1);
        } else {
            // query the scan state again after a five second delay
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        ErrorLogger.log(e);
                    }
                    // Checked after the delay because the page may have closed during the sleep; a
                    // detached fragment ends the loop with the generic failure.
                    if (getActivity() == null) {
                       handleError(null, -1);
                        return;
                    }
                    // This dispatch must stay aligned with loadQrcodeByType so each mode polls the
                    // endpoint that issued its ticket.
                    switch (fromType) {
                        case 2:
                            bindWechatAccount();
                            return;
                        case 3:
                            checkWechatVerify();
                            return;
                        default:
                            authorizeWechat();
                            return;
                    }
                }
            }).start();
        }
    }

    /**
     * Failure state with a message; refresh is shown so the user can request a new code.
     */
    private void showFailure(String tag) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_wechat_login_failed"));
        tipView.setText(tag);
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Refresh is hidden because the flow continues after success, either by navigating or by
     * dispatching the login result.
     */
    private void showSuccess(String tag) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_wechat_login_success"));
        tipView.setText(tag);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * Same layout as showFailure but with the warning icon; only handleError uses it, for code
     * 1301.
     */
    private void showWarning(String tag) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_wechat_login_warn"));
        tipView.setText(tag);
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Code 1301 shows a warning with the given message even if it is null; every other code shows
     * the failure state. Callers pass -1 with a null message for local problems such as a missing
     * session, detachment or an empty ticket.
     */
    private void handleError(String tag, int errorCode) {
        if (errorCode == 1301) {
            showWarning(tag);
            return;
        }
        String failureMsg = "";
        switch (fromType) {

            default:
                failureMsg = "";
                break;
        }
        // A null message falls back to the mode's default failure text, so the tip never receives
        // null on the failure path.
        if (tag == null) {
            tag = failureMsg;
        }
        showFailure(tag);
    }

    /**
     * Used when the server requires a phone number after WeChat sign-in; it saves the entry URL,
     * shows success and opens BindPhoneFragment with the ticket and uid from the login response.
     */
    private void navigateToBindMobile(LoginResponse response) {
        GameEventReporter.trackEvent("login_wechat_to_bind_mobile");
        MuMuPrefs.saveEntryUrl(response);
        showSuccess(response.msg);
        String ticket = response.ticket;
        int userId = response.uid;
        Bundle bundle = new Bundle();
        bundle.putInt("theme", 1);
        bundle.putInt("bind_type", 4);
        bundle.putString("ticket", ticket);
        bundle.putInt("user_id", userId);
        Fragment bindFragment = new BindPhoneFragment();
        bindFragment.setArguments(bundle);
        entry(bindFragment, true, "BindPhoneFragment");
        // The analytics event name is the uid as a decimal string, for example uid 42 gives "42".
        AnalyticsProxy.getInstance().onEvent(String.valueOf(response.uid));
    }

    /**
     * Does nothing without a delegate; bind mode pops the back stack through IdentifyUserFragment
     * inclusive, and every other mode uses the delegate's normal back handling.
     */
    private void exitPage() {
        BaseActivityDelegate baseActivityApi = getBaseActivityApi();
        if(baseActivityApi!=null){
        if (this.fromType == 2) {
            baseActivityApi.popBackStackInclusive("IdentifyUserFragment", this.mAc);
        } else {
            baseActivityApi.handleBack(this.mAc);
        }
    }
    }

    @Override
    public boolean onBackPressed() {
        exitPage();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read again on every view creation; without arguments the earlier values
        // are kept.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.fromType = arguments.getInt("from", 0);
            this.verifyType = arguments.getString("verify_type", "");
            this.fromTag = arguments.getString(BaseFragment.FROM_TAG, "");
        }
        // Only the first creation inflates the view and requests a QR code; later creations reuse
        // rootView and its current state.
        if (this.rootView == null) {
            this.rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_wechat_login"), container, false);
            initViews(this.rootView);
            loadQrcodeByType();
        } else {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                // The old parent's pending transition is ended before removal so the view is
                // detached and can be returned to the new container.
                parent.endViewTransition(this.rootView);
                parent.removeView(this.rootView);
            }
        }
        // Page-view analytics are sent on every view creation, including reuse; a JSON error is
        // only logged and does not block the view.
        try {
            JSONObject params = new JSONObject();
            params.put("page_type", 3);
            AnalyticsProxy.getInstance().onEventWithData("LoginPageView", params);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        AnalyticsReporter.reportFunctionPageView("\u5fae\u4fe1\u4e8c\u7ef4\u7801\u9875\u9762");
        AnalyticsReporter.reportFunctionButtonClick("", "");
        return this.rootView;
    }
}
