/*
 * A TextView used as a button: init gives it a default label and a click handler that calls send.
 * bindInput ties it to an EditText, so it is enabled only while that field holds text, and
 * refreshState recomputes this unless a countdown is running. send checks the agreement and the
 * number, then locks the button and starts a CountdownCaptchaTimer before the request goes out. An
 * error cancels the timer and unlocks the button at once; success leaves the countdown running
 * until the timer reports its end through setCountDownEnd.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.ContextUtils;
import com.obbedex.services.external.hex.CountdownCaptchaTimer;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.UserManager;

/**
 * "Get code" button of an input row. A tap sends an SMS code for the scene ("aim") to the number
 * typed in the bound input, or to the account's stored mobile when no input is bound, and counts
 * down 120 s before it can send again. With a protocol checkbox given, nothing is sent until the
 * agreement is accepted.
 */
public class MuMuCaptchaButton extends TextView {
    /**
     * 120000 ms with 1000 ms ticks gives 120 one-second steps.
     */
    private static final long COUNTDOWN_MS = 120000L;

    private EditText mobileInput;
    private String aim;
    private ProtocolCheckBoxView protocolView;
    private CountdownCaptchaTimer timer;
    /**
     * True from the moment send starts a countdown until the countdown ends or the request fails;
     * while it is true, send and refreshState do nothing.
     */
    private boolean counting = false;

    public MuMuCaptchaButton(Context context) {
        super(context);
        init();
    }

    public MuMuCaptchaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // Keeps a label given in XML; only a button with empty text gets the default label.
        if (TextUtils.isEmpty(getText())) {
            int textId = ResourceHelper.getResourceId("string", "mumu_sdk_login_button_captcha");
            if (textId != 0) {
                setText(textId);
            }
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        setEnabledAndColor(true);
    }

    public void bindInput(EditText input, String aim) {
        this.mobileInput = input;
        this.aim = aim;
        if (input != null) {
            // Every edit checks again whether the button may be enabled.
            input.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    refreshState();
                }
            });
        }
        // Applies the rule at once, so a button bound to an empty input starts out disabled.
        refreshState();
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public void setProtocolCheckboxListener(ProtocolCheckBoxView protocolView) {
        this.protocolView = protocolView;
    }

    /**
     * Enabled when no countdown runs and the bound input (if any) holds text.
     */
    public void refreshState() {
        if (counting) {
            return;
        }
        // With no input bound, the number comes from the account, so the button is enabled. With
        // an input bound it needs at least one character: "" disables it and "1" enables it.
        setEnabledAndColor(mobileInput == null || !TextUtils.isEmpty(mobileInput.getText()));
    }

    public void setEnabledAndColor(boolean enabled) {
        setEnabled(enabled);
        int colorId = ResourceHelper.getResourceId("color", enabled ? "mumu_sdk_login_button_font" : "mumu_sdk_global_gray_20");
        if (colorId != 0) {
            setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * Called by the countdown when it ends.
     */
    public void setCountDownEnd(boolean ended) {
        // Only true clears counting, which lets send and refreshState act again; false changes
        // nothing.
        if (ended) {
            counting = false;
        }
    }

    private String getMobile() {
        if (mobileInput != null) {
            // Spaces around the typed number are trimmed, so an input holding only spaces counts
            // as empty in send.
            return mobileInput.getText() != null ? mobileInput.getText().toString().trim() : "";
        }
        return UserManager.getInstance().getMobile();
    }

    private void send() {
        if (counting) {
            return;
        }
        // The agreement check comes before the number check, so a user who has not agreed sees the
        // protocol toast even when the number is empty.
        if (protocolView != null && !protocolView.isAgreed()) {
            ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_login_protocol_toast"));
            return;
        }
        String mobile = getMobile();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_account_null"));
            return;
        }
        // The button is locked and the countdown started before the request is made, so taps
        // during the request are already ignored.
        counting = true;
        setEnabledAndColor(false);
        timer = new CountdownCaptchaTimer(COUNTDOWN_MS, 1000L, this);
        timer.start();
        MumuApiClient.getInstance().sendCaptcha(mobile, aim, new ResponseCallback<BaseResponse>(ContextUtils.getActivity(getContext())) {
            // Success changes nothing; the countdown already running keeps the button locked until
            // it ends.
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onError(int code, String msg) {
                // The countdown is stopped and counting is cleared before refreshState, because
                // refreshState does nothing while counting is true.
                if (timer != null) {
                    timer.cancel();
                }
                counting = false;
                int textId = ResourceHelper.getResourceId("string", "mumu_sdk_login_button_captcha");
                if (textId != 0) {
                    setText(textId);
                }
                refreshState();
                ToastUtil.show(getContext(), msg);
            }
        });
    }
}
