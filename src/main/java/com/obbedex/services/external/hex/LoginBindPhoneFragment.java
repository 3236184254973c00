/*
 * Shows the bind-phone page of login: onCreateView reads loginType and ticket from the arguments
 * and builds the view once, then onViewCreated attaches the input layout to this page. Results
 * arrive through onLoginDone (code sent), onVerifyResult (phone bound) and onLoginResult (skip or
 * login), and each one first stops the loading state. A non-null envelope pushes
 * RegisterSuccessFragment with the resulting uid and then shows a tip; otherwise an error is shown
 * and the failure is reported. Back and the title-bar back leave through openNextStep, while close
 * hands the activity back to the login module.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtil;

/**
 * Bind-phone step of the login flow. loginType comes from the arguments: 5 selects the
 * forgot-password variant, and 3 enables the WeChat events.
 */
public class LoginBindPhoneFragment extends BaseLoginFragment implements FragmentBackHandler {

    /**
     * Kept across onCreateView calls, so the page is inflated once and then reused.
     */
    private View rootView = null;

    /**
     * Null until createView finds it, and stays null if inflation was skipped or failed.
     */
    private MuMuLoginInputLayout loginInputLayout = null;

    /**
     * Read from the arguments under loginFromKey; 0 when absent.
     */
    private int loginType = 0;
    /**
     * Handed to loginWithAccount when the user skips binding.
     */
    private String ticket = null;

    /**
     * Returns null when there is no inflater or container. The view fields then stay null, which
     * is why every callback below checks them.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching it here as well would give it a parent twice.
        final View inflated = inflater
                .inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_sms_login"), container, false);
        if (inflated == null) {
            return null;
        }

        TitleBarView2 titleBarView = (TitleBarView2) inflated
                .findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));

        loginInputLayout = (MuMuLoginInputLayout) inflated
                .findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_input_layout"));

        // 点击空白处时处理当前获得焦点的输入框
        ContextUtils.setOnClickCallback(inflated, new ContextUtils.ClickCallback() {
            @Override
            public void onClick() {
                // findFocus searches the whole inflated tree, so the focused field is found
                // whichever one it is; focus on a view that is not a TextView is left as it is.
                View view = inflated.findFocus();
                if (view instanceof TextView) {
                    TextView focusEdit = (TextView) view;

                    ContextUtils.clearFocus(focusEdit);
                }
            }
        });

        if (titleBarView != null) {
            titleBarView
                    .setTitle(ResourceHelper.getResourceId("string", "mumu_sdk_bind_phone"),
                            ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_bind_phone"), -1, -1);
            // Closing hands the activity back to the login module before the close click is
            // reported.
            titleBarView.setOnCloseClick(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    LoginHost fragmentLoginApi = getLoginModule();
                    if (fragmentLoginApi != null) {
                        fragmentLoginApi.attachActivity(mAc);
                    }
                    reportPageToast("关闭按钮");
                }
            });

            titleBarView.setOnBackClick(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    // Takes the same route as the hardware back key; see onBackPressed.
                    openNextStep();
                }
            });
        }

        if (loginInputLayout != null) {
            loginInputLayout.setOptions(ResourceHelper.getResourceId("string", "mumu_sdk_skip"), -1,
                    new MuMuSdkLoginOptionTv.OptionCallback() {
                        @Override
                        public void onClick() {
                            reportPageToast("跳过绑定");
                            // Skipping logs in with the ticket from the arguments. It stays null
                            // when no arguments were given.
                            loginWithAccount(ticket);
                        }
                    }, null);
            // Gives the layout this page to call back, and the page type (7 or 8, set by
            // loginType).
            loginInputLayout.setLoginPageView(this);
            loginInputLayout.setWechatBindPhoneCodeType(getPageType());
        }

        return inflated;
    }

    // 绑定后的账号id与原账号id不一致时，上报微信登录成功
    private void openNextPage(final LoginResponse envelope, boolean needShowToast) {
        // needShowToast is true on the verify path and false on the login path. The next page gets
        // the new uid, or the old uid when the server returns 0. For example, before 1001 and
        // after 0 passes 1001.
        RegisterSuccessFragment registerSuccessFragment = new RegisterSuccessFragment();
        Bundle loginBundle = new Bundle();
        loginBundle.putSerializable("login_envelope", envelope);
        Bundle bundlePre = getArguments();
        int beforeBindPhonePlayerId = 0;
        if (bundlePre != null) {
            beforeBindPhonePlayerId = bundlePre.getInt("user_id");
        }
        // envelope is never null here, because both callers check it before calling.
        int afterBindPhonePlayerId = envelope.uid;

        if (loginType == 3 && needShowToast) {
            // E.g. uid 1001 before and 2002 after fires the event, 1001 before and after does not,
            // and a 0 on either side never fires it.
            if (beforeBindPhonePlayerId != 0 && afterBindPhonePlayerId != 0 && beforeBindPhonePlayerId != afterBindPhonePlayerId) {
                GameEventReporter.trackEvent("login_wechat_success");
            }
        }

        if (afterBindPhonePlayerId != 0) {
            loginBundle.putInt("user_id", afterBindPhonePlayerId);
        } else {
            loginBundle.putInt("user_id", beforeBindPhonePlayerId);
        }
        // The next page learns the source page (7 or 8), the login type, and whether binding took
        // place, which is true only on the onVerifyResult path.
        loginBundle.putInt(BaseLoginFragment.fromKey, getPageType());
        loginBundle.putInt(BaseLoginFragment.loginFromKey, loginType);
        loginBundle.putBoolean(isBindPhoneKey, needShowToast);

        registerSuccessFragment.setArguments(loginBundle);
        // The tip below is shown even when there is no activity to push to.
        BaseActivityDelegate activity = getBaseActivityApi();
        if (activity != null) {
            activity.pushFragment(registerSuccessFragment, mAc);
        }

        // On the login path needShowToast is false, so the tip is chosen as the failed case.
        showBindResultTips(!needShowToast, envelope.setPsw);
    }

    /**
     * Picks one of three tips. Not failed and no password set: ask to set a password. Failed: a
     * plain toast chosen by currentPsw. Otherwise: a success toast. It runs on the UI thread and
     * is skipped when mAc is null.
     */
    private void showBindResultTips(final boolean failed, final boolean currentPsw) {
        // show tips
        if (mAc != null) {
            mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String tip;
                    // E.g. verify path with setPsw false: failed is false and currentPsw is false,
                    // so the set-password tip shows as a success toast; login path with setPsw
                    // true gives the withhold tip as a plain toast.
                    if (!failed && !currentPsw) {
                        tip = "mumu_sdk_login_bind_psw_tips_after_bind_phone";
                    } else if (failed) {
                        tip = currentPsw ? "mumu_sdk_login_bind_withhold_tips"
                                :  "mumu_sdk_login_bind_phone_and_psw_tips";
                        // A failure uses the plain toast and returns, so the success toast below
                        // is never reached.
                        ToastUtil.show(ResourceHelper.getResourceId("string", tip));
                        return;
                    } else {
                        tip = "mumu_sdk_login_bind_success";
                    }
                    ToastUtil.showSuccess(ResourceHelper.getResourceId("string", tip));
                }
            });
        }
    }

    /**
     * Used by both the back button and the title-bar back action. loginType 5 goes to
     * PasswordRegisterFragment, anything else to OtherLoginFragment. Both slide in from the left
     * and carry the page type and login type.
     */
    private void openNextStep() {
        Fragment nextStepFragment;

        // The same bundle serves whichever fragment is chosen below.
        Bundle bundle = new Bundle();
        bundle.putInt(BaseLoginFragment.fromKey, getPageType());
        bundle.putInt(BaseLoginFragment.loginFromKey, loginType);

        BaseActivityDelegate activity = getBaseActivityApi();
        if (loginType == 5) {
            nextStepFragment = new PasswordRegisterFragment();
            nextStepFragment.setArguments(bundle);
            // Without an activity nothing is pushed and the prepared fragment is dropped.
            if (activity == null) {
                return;
            }
            activity.pushFragmentFromLeft(nextStepFragment, mAc);
        } else {
            nextStepFragment = new OtherLoginFragment();
            nextStepFragment.setArguments(bundle);
            if (activity == null) {
                return;
            }
            activity.pushFragmentFromLeft(nextStepFragment, mAc);
        }
    }


    /**
     * The one check for the variant; the event codes and the page type all derive from it.
     */
    private boolean isForgetPsw() {
        return loginType == 5;
    }

    @Override
    public void onLoginResult(final LoginResponse envelope, final int statusCode, final String errorMsg) {
        if (loginInputLayout != null) {
            loginInputLayout.setLoading(false);
        }
        // Login results report 13 for the forgot-password variant and 14 otherwise. The same code
        // is used for both success and failure reports.
        final int eventCodeFail = isForgetPsw() ? 13 : 14;
        // A non-null envelope counts as success whatever statusCode says.
        if (envelope != null) {
            openNextPage(envelope, false);
            reportResult(eventCodeFail, false);
        } else {
            // With no activity the error toast is skipped, but the failure below is still
            // reported.
            if (mAc != null) {
                mAc.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(errorMsg);
                    }
                });
            }
            reportFailure(eventCodeFail, statusCode, errorMsg, false);
        }
    }

    @Override
    public void onVerifyResult(final LoginResponse envelope, String token, final int statusCode, final String errorMsg) {
        if (loginInputLayout != null) {
            loginInputLayout.setLoading(false);
        }
        // The WeChat bind event fires for both outcomes, before the result is handled.
        if (loginType == 3) {
            GameEventReporter.trackEvent(envelope != null ? "login_wechat_bind_success" : "login_wechat_bind_fail");
        }
        // Verify results report 9 or 10, split the same way as the login codes.
        final int eventCodeFail = isForgetPsw() ? 9 : 10;
        if (envelope != null) {
            openNextPage(envelope, true);
            reportResult(eventCodeFail, false);
        } else {
            // Unlike the login path, a verify error shows inline in the input layout rather than
            // as a toast.
            if (loginInputLayout != null) {
                loginInputLayout.showError(errorMsg);
            }
            reportFailure(eventCodeFail, statusCode, errorMsg, false);
        }
    }

    /**
     * Result of sending the SMS code. The success toast is posted through the main handler.
     */
    @Override
    public void onLoginDone(boolean success, String error) {
        if (loginInputLayout != null) {
            // The layout is told the outcome either way; only success adds a toast.
            loginInputLayout.setErrorTip(success, error);
        }
        if (success) {
            Handler mainHandler = getMainHandler();
            // With no main handler the success toast is skipped.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showSuccess("验证码已发送");
                    }
                });
            }
        }
    }

    @Override
    public int getPageType() {
        // 7 for the forgot-password variant, 8 otherwise. Next pages receive this value under
        // fromKey.
        return isForgetPsw() ? 7 : 8;
    }

    /**
     * Back is always consumed here and routed through openNextStep.
     */
    @Override
    public boolean onBackPressed() {
        openNextStep();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read again on every call, but the view is built only once. A reused
        // rootView is detached from its old parent first; endViewTransition ends any pending
        // removal so that removeView detaches it at once. Inflation errors are logged and null is
        // returned.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 0, which is the plain variant.
            loginType = bundle.getInt(loginFromKey, 0);
            ticket = bundle.getString("ticket");
        }
        // On later calls createView is not run, so the inflater and container passed in are not
        // used.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.endViewTransition(rootView);
                viewGroup.removeView(rootView);
            }
        } else {
            try {
                // createView returns null when the inflater or container is null; rootView then
                // stays null and the next call tries to build it again.
                rootView = createView(inflater, container);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loginInputLayout != null) {
            // Runs on every view creation, including reuse of rootView, so the layout is bound to
            // this page each time.
            loginInputLayout.attachLoginPage(this);
        }

        // The page-shown report is sent each time the view is created, reuse included.
        reportPageShown();
    }
}
