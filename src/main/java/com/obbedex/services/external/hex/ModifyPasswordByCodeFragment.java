/*
 * Lets a user set a new password with an SMS code. The captcha button asks MumuApiClient to send a
 * code to the mobile held by UserManager and starts a 120-second CaptchaTimer. The submit button
 * sends the typed code and new password through modifyPasswordByCaptcha. The views found in
 * onCreateView are kept in fields because the click handlers, the API callbacks and the timer all
 * read them later. Each button has a busy state, the countdown or the loading view, which the
 * finish, error and success paths end, and onDestroy stops any countdown still running.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

/**
 * Screen for changing the password with an SMS captcha sent to the user's stored mobile number.
 * The footer link switches to the old-password flow.
 */
public class ModifyPasswordByCodeFragment extends BaseFragment {

    /**
     * Set in onCreateView and read later by the click handlers and callbacks; null until the view
     * is built.
     */
    private EditText captchaInput;
    private Button captchaButton;
    private EditText newPasswordInput;
    private Button submitButton;
    private LoadingView loadingView;
    /**
     * Only the newest countdown is kept: each captcha click replaces it, and onError and onDestroy
     * cancel whichever timer the field holds at that moment.
     */
    private CaptchaTimer captchaTimer;


    /**
     * Takes no arguments; the mobile number is read from UserManager when the view is built, not
     * from a Bundle.
     */
    public static ModifyPasswordByCodeFragment newInstance() {
        return new ModifyPasswordByCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false argument returns the layout without attaching it to container; the fragment
        // framework attaches the view that onCreateView returns.
        View content = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_code_modify_password"), container, false);
        TitleBarView titleBar = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        // Back and close both leave the screen through close(), so the two buttons behave the
        // same.
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_modify_pw_title")));

        FooterView footer = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_code_modify_pw_footer"));
        // Nothing typed on this screen is handed to the old-password screen, whose newInstance
        // takes no arguments.
        footer.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry(ModifyPasswordFragment.newInstance());
            }
        }, ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_modify_by_pw"));

        TextView verifyPhoneTips = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_verify_phone_tips"));
        // The format string takes the mobile number as its argument, so the tips text shows the
        // number the captcha goes to.
        verifyPhoneTips.setText(String.format(getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_modify_verify_phone")), UserManager.getInstance().getMobile()));

        captchaInput = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_captcha"));
        View captchaClean = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_captcha_clean"));
        initEditText(captchaInput, captchaClean);

        captchaButton = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_captcha_bt"));
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "psw_change" is the scene passed with the captcha request. The number used is
                // the stored mobile, not anything typed on this screen.
                MumuApiClient.getInstance().sendCaptcha(UserManager.getInstance().getMobile(), "psw_change", new ResponseCallback<BaseResponse>(getActivity()) {
                    // On success the countdown started by the click keeps running, so the button
                    // stays disabled for the full cooldown.
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // do nothing.
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // This cancels the timer started below. It reaches that timer only if the
                        // callback runs after the click handler has assigned captchaTimer.
                        captchaTimer.cancel();
                        ToastUtil.show(getActivity(), msg);
                        // This restores the same idle state that onFinish sets, so the user can
                        // ask for a captcha again at once.
                        captchaButton.setEnabled(true);
                        captchaButton.setTextColor(getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_login_button_font")));
                        captchaButton.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_button_captcha")));
                    }
                });
                // The button stays disabled until the countdown finishes or the request fails, so
                // no second timer can start while one is running.
                captchaButton.setEnabled(false);
                // 1000 * 120 = 120,000 ms, which gives a 120-second cooldown with a tick every
                // 1000 ms.
                captchaTimer = new CaptchaTimer(1000 * 120, 1000);
                // Once started, the timer's ticks replace the button label with the seconds left
                // until onFinish or a cancel.
                captchaTimer.start();
            }
        });

        newPasswordInput = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_new"));
        View newPwdClean = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_new_clean"));
        View newPwdShow = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_new_show_pwd"));
        initEditText(newPasswordInput, newPwdClean, newPwdShow);

        submitButton = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_modify_password_button"));
        loadingView = content.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_modify_password_button_bar_view"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is used exactly as typed, with no trimming, so a field holding only
                // spaces passes the empty check and is sent.
                String captcha = captchaInput.getEditableText().toString();
                // Only emptiness is checked here. Any format or length rules are left to the
                // server's response.
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint")));
                    return;
                }

                // The new password is checked only for emptiness; this screen has no confirmation
                // field and no length rule.
                String newPassword = newPasswordInput.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_new_hint")));
                    return;
                }

                // The loading view takes the submit button's place, so it cannot be pressed twice
                // while the request is pending.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);

                // captcha and newPassword were captured at click time, so edits made while the
                // request is pending do not change what is sent.
                MumuApiClient.getInstance().modifyPasswordByCaptcha(captcha, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_modify_success")));
                        // The button is not restored on success because the screen closes.
                        close();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // On failure the button comes back so the user can fix the input and
                        // retry. The typed values are kept.
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastUtil.show(getActivity(), msg);
                    }
                });
            }
        });
        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // captchaTimer is null if a captcha was never requested. Cancelling here stops ticks from
        // touching the views after the fragment is destroyed.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
    }

    /**
     * This is an inner class so that its callbacks can reach captchaButton and the fragment's
     * resources.
     */
    class CaptchaTimer extends CountDownTimer {
        /**
         * Both values are in milliseconds and go to CountDownTimer unchanged.
         */
        CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_login_button_font")));
            captchaButton.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_button_captcha")));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The text turns gray while counting down. The normal color is set back in onFinish or
            // onError.
            captchaButton.setTextColor(getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_gray_20")));
            // Integer division drops the fraction, e.g. 119,400 ms left shows "119".
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }
}
