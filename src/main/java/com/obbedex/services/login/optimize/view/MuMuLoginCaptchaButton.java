/*
 * A TextView used as a button. Its enabled state and text color come from refresh, which runs at
 * construction, on binding the account field, after each edit while no countdown runs, after a
 * send and on reset. sendCode needs both the account field from bindAccountInput and the form
 * stored by startCountdown. It has the form take the input and focus, then starts a new
 * CountdownCaptchaTimer that is given this button. resetCountdown cancels that timer and restores
 * the label.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.CountdownCaptchaTimer;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.login.LoginHost;

/**
 * "Get code" button of the new login form. A tap (or Enter on the account field) asks the form to
 * send the code for the typed account, then counts down 120 s. It is enabled only while the account
 * field holds text and no countdown runs.
 */
public class MuMuLoginCaptchaButton extends TextView {
    /**
     * 120000 ms, with the 1000 ms tick used in sendCode, gives 120 ticks.
     */
    private static final long COUNTDOWN_MS = 120000L;

    private EditText accountInput;
    private MuMuLoginInputLayout inputLayout;
    private CountdownCaptchaTimer timer;

    public MuMuLoginCaptchaButton(Context context) {
        super(context);
        init();
    }

    public MuMuLoginCaptchaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setLabel("mumu_sdk_login_button_captcha");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        refresh();
    }

    private void setLabel(String name) {
        int textId = ResourceHelper.getResourceId("string", name);
        if (textId != 0) {
            setText(textId);
        }
    }

    private boolean isCounting() {
        // A null timer means no code has been sent since construction or since the last reset.
        return timer != null && timer.isRunning();
    }

    private void refresh() {
        // With no field bound, the button is enabled whenever no countdown runs. With a field
        // bound, the field must also hold text. Example: idle with an empty field gives disabled
        // and the gray color.
        boolean enabled = !isCounting() && (accountInput == null || !TextUtils.isEmpty(accountInput.getText()));
        setEnabled(enabled);
        // The color resource is looked up by name. A missing resource keeps the current text
        // color.
        int colorId = ResourceHelper.getResourceId("color", enabled ? "mumu_sdk_login_button_font" : "mumu_sdk_global_gray_20");
        if (colorId != 0) {
            setTextColor(getResources().getColor(colorId));
        }
    }

    public void bindAccountInput(EditText accountInput) {
        this.accountInput = accountInput;
        if (accountInput != null) {
            accountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // During a countdown, refresh would only disable the button again, so edits
                    // are ignored until no timer runs.
                    if (!isCounting()) {
                        refresh();
                    }
                }
            });
        }
        refresh();
    }

    /**
     * Keeps the form that sends the code; the countdown itself starts with each send.
     */
    public void startCountdown(MuMuLoginInputLayout inputLayout, LoginHost loginHost, SmsCodeHelper.Callback callback) {
        this.inputLayout = inputLayout;
    }

    public void sendCode() {
        // Does nothing before startCountdown has stored a form, or while a countdown runs, so
        // repeated taps cannot start two timers.
        if (isCounting() || inputLayout == null) {
            return;
        }
        if (accountInput == null || TextUtils.isEmpty(accountInput.getText())) {
            return;
        }
        inputLayout.notifyInputAndFocus();
        // Each send gets a new timer; the previous one is not reused.
        timer = new CountdownCaptchaTimer(COUNTDOWN_MS, 1000L, this);
        // The two color ids are passed on as found, and either may be 0 if its resource is
        // missing.
        timer.startWithColors(ResourceHelper.getResourceId("color", "mumu_sdk_login_button_font"),
                ResourceHelper.getResourceId("color", "mumu_sdk_global_gray_20"));
        refresh();
    }

    /** Stops a running countdown and makes the button ready to send again. */
    public void resetCountdown() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes isCounting false at once, so the refresh below can enable
            // the button.
            timer = null;
        }
        // Restores the original label text.
        setLabel("mumu_sdk_login_button_captcha");
        refresh();
    }
}
