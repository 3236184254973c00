/*
 * Screen for setting, changing or resetting a password with an SMS code. onCreateView reads the
 * forget and update_psw flags from the arguments, and initViews uses them to pick the title, show
 * or hide the account field and wire each input to updateSubmitEnabled. Submitting in forget mode
 * validates all three inputs and calls changePasswordByMobileCode; otherwise it calls
 * modifyPasswordByCaptcha and, on success, marks the stored user profile and login session as
 * having a password before going back.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class SetPasswordFragment extends BaseFragment {

    private EditText accountInput;
    private EditText captchaInput;
    private EditText newPasswordInput;
    private MuMuLoadingButton submitButton;

    /**
     * Set from the fragment arguments; forgetMode adds the account field and takes precedence over
     * updatePswMode when choosing the title.
     */
    private boolean forgetMode = false;
    private boolean updatePswMode = false;

    /**
     * Kept across onCreateView calls so the inflated layout is reused rather than inflated again.
     */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused; detach it from its old parent first
        if (rootView == null) {
            // The first call inflates without attaching to container, because the returned view is
            // attached by the fragment framework.
            rootView = LayoutInflater.from(getContext())
                    .inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_set_pswd_with_mobile_and_sms"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Without arguments the flags keep their current values, which are false on first
        // creation.
        Bundle args = getArguments();
        if (args != null) {
            this.forgetMode = args.getBoolean("forget");
            this.updatePswMode = args.getBoolean("update_psw");
        }

        // initViews runs on every call, including when the view is reused, so it finds the views
        // and sets their listeners again each time.
        initViews();
        return rootView;
    }

    private void initViews() {

        TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));

        // forgetMode gives the forget title, else updatePswMode gives the modify title, else the
        // first-time set title.
        int titleResId = ResourceHelper.getResourceId("string",
                forgetMode ? "mumu_sdk_forget_password" : (updatePswMode ? "mumu_sdk_user_center_modify_password" : "mumu_sdk_user_center_set_pw_title"));

        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(titleResId));

        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When closeWithCheckPayStatus returns true the handler does nothing more;
                // otherwise the activity finishes.
                if (closeWithCheckPayStatus()) {
                    return;
                } else {
                    // Only in forget mode is a login cancel reported before finishing.
                    if (forgetMode) {
                        retLoginCancel(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_cancel")));
                    }
                    mAc.finish();
                }
            }
        });

        TextView subtitleHintView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_hint"));
        if (forgetMode) {
            subtitleHintView.setVisibility(View.VISIBLE);
            subtitleHintView.setText(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_forget_password_hint"));
        } else {
            subtitleHintView.setVisibility(View.GONE);
        }

        // When ImeSupport reports support, each input requests a layout pass whenever its focus
        // changes.
        boolean imeSupported = ImeSupport.isImeSupported();

        final MuMuEditTextLayout accountLayout = (MuMuEditTextLayout) rootView
                .findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        ContextUtils.setupEditTextLayout(accountLayout, getContext(), false);

        accountLayout.applyAccountStyle();
        accountInput = accountLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));

        // The account field exists only in forget mode; in other modes it is hidden and
        // updateSubmitEnabled ignores it.
        if (forgetMode) {
            accountLayout.setVisibility(View.VISIBLE);
            accountInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_account_hint"));
            if (imeSupported) {
                accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        accountInput.requestLayout();
                    }
                });
            }

            ContextUtils.addInputListener(accountInput, new ContextUtils.OnInputChangedListener() {
                @Override
                public void onInputChanged() {
                    updateSubmitEnabled();
                }
            });

        } else {
            accountLayout.setVisibility(View.GONE);
        }

        MuMuEditTextLayout captchaLayout = (MuMuEditTextLayout) rootView
                .findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));

        ContextUtils.setupEditTextLayout(captchaLayout, getContext(), true);

        captchaLayout.applyCaptchaStyle();

        captchaInput = captchaLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
        captchaInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint"));

        if(imeSupported) {
            captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    captchaInput.requestLayout();
                }
            });
        }

        ContextUtils.addInputListener(captchaInput, new ContextUtils.OnInputChangedListener() {
            @Override
            public void onInputChanged() {
                updateSubmitEnabled();
            }
        });

        MuMuCaptchaButton captchaButton = (MuMuCaptchaButton) captchaLayout
                .findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));

        // In forget mode the captcha button is bound to the typed account; otherwise it only gets
        // the psw_change aim.
        if (forgetMode) {
            captchaButton.bindInput(accountInput, "psw_change");
        } else {
            captchaButton.setAim("psw_change");
        }

        MuMuEditTextLayout newPswLayout = (MuMuEditTextLayout) rootView
                .findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_3"));
        ContextUtils.setupEditTextLayout(newPswLayout, getContext(), false);

        newPswLayout.applyPasswordStyle();

        newPasswordInput = newPswLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
        newPasswordInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_new_hint"));

        if (imeSupported) {
            newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    newPasswordInput.requestLayout();
                }
            });
        }

        ContextUtils.addInputListener(newPasswordInput, new ContextUtils.OnInputChangedListener() {
            @Override
            public void onInputChanged() {
                updateSubmitEnabled();
            }
        });

        submitButton = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm"));
        // Inputs are read at click time and routed by mode to the reset or the set request.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String captcha = captchaInput.getText().toString();
                String newPsw = newPasswordInput.getText().toString();

                if (forgetMode) {
                    String phoneOrEmail = accountInput.getText().toString();
                    requestResetPassword(phoneOrEmail, captcha, newPsw);
                } else {
                    requestSetPassword(captcha, newPsw);
                }
            }
        });

        TextView signOptionView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_sign_option"));

        if (forgetMode) {
            signOptionView.setVisibility(View.VISIBLE);
            signOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        } else {
            signOptionView.setVisibility(View.GONE);
        }

        // Must run after submitButton is assigned, since updateSubmitEnabled dereferences it; this
        // sets the initial enabled state from whatever text the fields already hold.
        updateSubmitEnabled();
    }

    /**
     * Enabled only when every required field for the mode is non-empty, e.g. in forget mode
     * account "a", an empty captcha and password "x" leave the button disabled.
     */
    private void updateSubmitEnabled() {
        boolean enabled;
        if (forgetMode) {
            enabled = !TextUtils.isEmpty(accountInput.getText()) &&
                    !TextUtils.isEmpty(captchaInput.getText()) &&
                    !TextUtils.isEmpty(newPasswordInput.getText());
        } else {
            enabled = !TextUtils.isEmpty(captchaInput.getText()) &&
                    !TextUtils.isEmpty(newPasswordInput.getText());
        }
        submitButton.setEnabled(enabled);
    }

    /**
     * Performs no empty checks of its own; the enabled state from updateSubmitEnabled is the only
     * gate on an empty captcha or password in this mode.
     */
    private void requestSetPassword(String smscode, String newPassword) {
        // Loading starts before the request; only onError stops it here, while success leaves the
        // screen through back.
        submitButton.startLoading();

        MumuApiClient.getInstance().modifyPasswordByCaptcha(smscode, newPassword,
                new ResponseCallback<BaseResponse>(getActivity()) {

                @Override
                public void onError(int cause, String message) {
                    submitButton.stopLoading();
                    // On error the button becomes usable again and the server's message is shown.
                    ToastUtil.show(getActivity(), message);
                }

                @Override
                public void onSuccess(BaseResponse object) {
                    // Profile for the current uid; isSetPsw is read before it is changed, so it
                    // tells whether this call modified an existing password or set the first one.
                    UserProfile userInfo = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());

                    if (userInfo != null) {
                        boolean setPsw = userInfo.isSetPsw();
                        if(setPsw) {
                            ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string",
                                    "mumu_sdk_user_center_pw_modify_success")));
                            // The analytics event is reported only for a modification, not for a
                            // first-time set.
                            AnalyticsReporter.reportFunctionButtonClick("登录密码", "登录密码-完成登录密码修改");
                        }else {
                            ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string",
                                    "mumu_sdk_user_center_set_pw_success")));
                        }
                        // Marking and saving the profile makes later calls treat the password as
                        // already set.
                        userInfo.setSetPsw(true);
                        UserManager.getInstance().setPayUser(userInfo);
                    }

                    // The saved login session is also marked; when it lacks a mobile number, the
                    // profile's non-empty mobile is copied in before saving.
                    LoginSession session = UserManager.getInstance().getLoginAccount();
                    if(session != null) {
                        session.setSetPsw(true);
                        String mobile = session.getMobile();
                        if(mobile == null || mobile.isEmpty()){
                            if(userInfo != null) {
                                String accountMobile = userInfo.getMobile();
                                if(accountMobile != null && !accountMobile.isEmpty()) {
                                    session.setMobile(accountMobile);
                                }
                            }
                        }
                        UserManager.getInstance().saveAccount(session);
                    }

                    back();
                }
            });
    }

    private void requestResetPassword(String phoneOrEmail, String smscode, String newPassword) {
        // Checks run in the order account, captcha, new password; the first empty one shows its
        // hint toast and no request is sent.
        if (TextUtils.isEmpty(phoneOrEmail)) {
            ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_phone"));
            return;
        }

        if (TextUtils.isEmpty(smscode)) {
            ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint"));
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_login_password_hint"));
            return;
        }

        // Loading starts only after validation passes, so an early return never leaves the button
        // spinning.
        submitButton.startLoading();

        Callback<BaseResponse> callback = new ResponseCallback<BaseResponse>(getActivity()) {

            @Override
            public void onError(int cause, String message) {
                submitButton.stopLoading();
                ToastUtil.show(getActivity(), message);
            }

            @Override
            public void onSuccess(BaseResponse object) {
                // Success returns to the previous screen first and then shows the success toast;
                // the loading state is not stopped on this path.
                back();
                ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_modify_success")));
            }
        };

        MumuApiClient.getInstance().changePasswordByMobileCode(phoneOrEmail, smscode, newPassword, callback);
    }
}
