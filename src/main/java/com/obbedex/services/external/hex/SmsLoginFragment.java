/*
 * Page for logging in with a mobile number and an SMS code. createLoginView builds the view once
 * and caches it in rootView; onCreateView reuses that view by detaching it from any old parent,
 * and onViewCreated then sets the back action, prefills a mobile number passed in the arguments
 * and attaches the input layout. When onCodeSent receives a mobile and code, the fragment first
 * ensures a device id; SmsVerifyCallback then logs in by mobile and SmsVerifyHandler reports the
 * outcome back through handleFailure, showBindPswTips and the login result dispatch. The
 * other-login, register and share-login pages it opens all receive this page's type under fromKey.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtil;

public class SmsLoginFragment extends BaseLoginFragment implements FragmentBackHandler {
    /**
     * Kept across view destruction, so the same view object, with whatever the user typed, returns
     * when the page is shown again.
     */
    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private MuMuLoginInputLayout inputLayout = null;

    private void openPreviousLoginPage() {
        Bundle arguments = new Bundle();
        arguments.putInt(fromKey, getPageType());
        Fragment fragment = new ShareLoginFragment();
        fragment.setArguments(arguments);
        // Unlike the other two pages, this one goes through entryWhenBack, the same route used by
        // onBackPressed and the title-bar back button.
        entryWhenBack(fragment);
    }

    private void openOtherLoginPage() {
        Fragment fragment;
        Bundle arguments = new Bundle();
        arguments.putInt(fromKey, getPageType());
        fragment = new OtherLoginFragment();
        fragment.setArguments(arguments);
        entry(fragment);
    }

    private void openIdRegisterPage() {
        Bundle arguments = new Bundle();
        arguments.putInt(fromKey, getPageType());
        Fragment fragment = new PasswordRegisterFragment();
        fragment.setArguments(arguments);
        entry(fragment);
    }

    @Override
    public void handleFailure(int code, String message, boolean showLoading) {
        // The base class handles the failure first; the message is then shown on the input layout
        // if one was bound.
        super.handleFailure(code, message, showLoading);
        MuMuLoginInputLayout inputLayout = this.inputLayout;
        if (inputLayout != null) {
            inputLayout.showError(message);
        }
    }

    @Override
    public void onCodeSent(String mobile, String code, boolean showLoading) {
        SmsVerifyCallback smsVerifyCallback;
        // mAc is preferred and getActivity is the fallback; with neither, the call is dropped and
        // no login starts.
        Activity activity = this.mAc;
        if (activity == null) {
            activity = getActivity();
        }
        if (activity != null) {
            smsVerifyCallback = new SmsVerifyCallback(this, mobile, code, activity, showLoading);
            // The device id has to be ready before the mobile login request, so the login
            // continues in SmsVerifyCallback once ensureDeviceId answers.
            LoginManager.ensureDeviceId(activity, smsVerifyCallback);
        }
    }

    @Override
    public void onLoginDone(boolean success, String message) {
        MuMuLoginInputLayout inputLayout = this.inputLayout;
        if (inputLayout != null) {
            // The input layout shows the result first; only on success is a toast posted, and it
            // is skipped when there is no main handler.
            inputLayout.setErrorTip(success, message);
        }
        if (success) {
            Handler mainHandler = getMainHandler();
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        ToastUtil.show("验证码已发送");
                    }
                });
            }
        }
    }

    @Override
    public int getPageType() {
        // Fixed type 1; the navigation methods put it under fromKey in the bundle of every page
        // opened from here.
        return 1;
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed: with close disabled nothing happens, with a positive login type
        // the share login page opens, and otherwise the login module is handed mAc.
        if (ClientFeatureFlags.isLoginCloseDisabled()) {
            return true;
        }
        LoginHost loginModule = getLoginModule();
        if (loginModule != null) {
            if (loginModule.getLoginType() > 0) {
                openPreviousLoginPage();
            } else {
                loginModule.attachActivity(this.mAc);
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The cached view may still sit in the parent from its last display; it is detached, after
        // ending any pending transition, because a view cannot be added to a second parent.
        View view = this.rootView;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.endViewTransition(this.rootView);
                parentGroup.removeView(this.rootView);
            }
        } else {
            try {
                // If building throws or returns null, rootView stays null and the next
                // onCreateView tries again.
                this.rootView = createLoginView(layoutInflater, viewGroup);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MuMuLoginInputLayout inputLayout = this.inputLayout;
        if (inputLayout != null) {
            // The input layout lives on in the cached view, so key handling is disabled while no
            // view is shown.
            inputLayout.disableKeyHandling();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        TitleBarView2 bar;
        ContextUtils.ClickCallback clickCallback;
        super.onViewCreated(view, bundle);
        if (this.titleBar != null) {
            LoginHost loginModule = getLoginModule();
            // A missing module counts as login type 0; for type 0 or less the back button gets a
            // null callback, and for a positive type it returns to the previous login page.
            if ((loginModule != null ? loginModule.getLoginType() : 0) <= 0) {
                bar = this.titleBar;
                clickCallback = null;
            } else {
                if (ClientFeatureFlags.isLoginCloseDisabled()) {
                    this.titleBar.hideCloseButton();
                }
                bar = this.titleBar;
                clickCallback = new ContextUtils.ClickCallback() {
                    @Override
                    public void onClick() {
                        SmsLoginFragment.this.openPreviousLoginPage();
                    }
                };
            }
            bar.setOnBackClick(clickCallback);
        }
        MuMuLoginInputLayout inputLayout = this.inputLayout;
        if (inputLayout != null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                String string = arguments.getString(BaseFragment.EXTRA_SHARED_PAGE_MOBILE);
                // The passed number fills the account field once; removing it from the arguments
                // stops a later onViewCreated on the reused view from overwriting what the user
                // typed.
                if (string != null && !string.isEmpty()) {
                    inputLayout.fillAccount(string);
                    arguments.remove(BaseFragment.EXTRA_SHARED_PAGE_MOBILE);
                }
            }
            inputLayout.attachLoginPage(this);
        }
        // Runs on every view creation, so each return to the page is reported again.
        reportPageShown();
    }

    void showBindPswTips(final LoginResponse loginResponse) {
        // The tip appears only for a response that registered a new account without setting a
        // password, and only when mAc is set; runOnUiThread lets it be called from any thread.
        if (loginResponse != null && loginResponse.register && !loginResponse.setPsw) {
            Activity activity = this.mAc;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_login_bind_withhold_psw_tips"));
                    }
                });
            }
        }
    }

    private View createLoginView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        int registerTipRes;
        MuMuSdkLoginOptionTv.OptionCallback otherRes = null;
        // A null inflater or container yields null, which onCreateView returns as is and retries
        // on its next call.
        if (layoutInflater == null || viewGroup == null) {
            return null;
        }
        View inflate = layoutInflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_sms_login"), viewGroup, false);
        if (inflate == null) {
            return null;
        }
        TitleBarView2 titleBarView = inflate.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        this.titleBar = titleBarView;
        this.inputLayout = inflate.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_input_layout"));
        // A tap anywhere on the page hides the keyboard of whichever TextView holds focus.
        ContextUtils.setOnClickCallback(inflate, new ContextUtils.ClickCallback() {
            @Override
            public void onClick() {
                View findFocus = inflate.findFocus();
                if (findFocus instanceof TextView) {
                    ContextUtils.hideKeyboard((TextView) findFocus);
                }
            }
        });
        TitleBarView2 currentTitleBar = this.titleBar;
        if (currentTitleBar != null) {
            currentTitleBar.setTitle(ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_with_phone"), ResourceHelper.getResourceId("drawable", "mumu_sdk_logo2"), -1, -1);
            // Close hands the login module mAc, as back does for login type 0 or less, and then
            // reports the click.
            this.titleBar.setOnCloseClick(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    LoginHost loginModule = SmsLoginFragment.this.getLoginModule();
                    if (loginModule != null) {
                        loginModule.attachActivity(SmsLoginFragment.this.mAc);
                    }
                    SmsLoginFragment.this.reportPageToast("关闭按钮");
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                this.titleBar.hideCloseButton();
            }
        }
        MuMuLoginInputLayout layout = this.inputLayout;
        if (layout != null) {
            layout.setLoginPageView(this);
            layout.setSmsCodeType(null);
            int resourceId = ResourceHelper.getResourceId("string", "mumu_sdk_psw_register");
            MuMuSdkLoginOptionTv.OptionCallback registerCallback = new MuMuSdkLoginOptionTv.OptionCallback() {
                @Override
                public void onClick() {
                    SmsLoginFragment.this.openIdRegisterPage();
                    SmsLoginFragment.this.reportPageToast("ID注册");
                }
            };
            // With ID registration disabled the second option gets -1 as its text and a null
            // callback; otherwise it gets the register text and a callback that opens the register
            // page.
            if (ClientFeatureFlags.isIdRegistrationDisabled()) {
                registerTipRes = -1;
            } else {
                otherRes = registerCallback;
                registerTipRes = resourceId;
            }
            // The first option is always the other-login link; the second is registration or the
            // disabled values chosen above.
            layout.setOptions(ResourceHelper.getResourceId("string", "mumu_sdk_share_login_other_tip"), registerTipRes, new MuMuSdkLoginOptionTv.OptionCallback() {
                @Override
                public void onClick() {
                    SmsLoginFragment.this.openOtherLoginPage();
                    SmsLoginFragment.this.reportPageToast("其他登录方式");
                }
            }, otherRes);
        }
        return inflate;
    }
}
