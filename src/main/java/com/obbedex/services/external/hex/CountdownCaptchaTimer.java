/*
 * Wraps an Android CountDownTimer that drives a resend-code text view. Each tick writes the
 * remaining whole seconds into a formatted string resource, and the finish callback sets the
 * view's enabled state, color and final label. start, startWithColors and cancel clear the resend
 * flags. setResendAllowed only acts while a countdown runs, and the flags it sets decide the
 * view's state when the countdown ends.
 */
package com.obbedex.services.external.hex;

import android.os.CountDownTimer;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.MuMuCaptchaButton;

public class CountdownCaptchaTimer {
    private CountDownTimer timer;
    private boolean running = false;
    /**
     * Color resource ids applied on finish to a plain TextView; -1 means leave the text color
     * unchanged.
     */
    private int activeColor = -1;
    private int inactiveColor = -1;
    /**
     * Set together by setResendAllowed during a run; onFinish reads them and then clears both.
     */
    private boolean awaitingResend = false;
    private boolean allowResend = false;

    public CountdownCaptchaTimer(long remaining, long interval, final TextView view) {
        timer = new CountDownTimer(remaining, interval) {
            @Override
            public void onTick(long remained) {
                if (view != null) {
                    // Integer division shows whole seconds: 4999 ms remaining prints 4.
                    view.setText(String.format(view.getContext().getString(
                            ResourceHelper.getResourceId("string", "mumu_sdk_resend_countdown")), String.valueOf(remained / 1000)));
                }
            }

            @Override
            public void onFinish() {
                running = false;
                if (view != null) {
                    // The view ends enabled unless both flags are true, which happens only after
                    // setResendAllowed(true) during the run; any other pair gives enabled.
                    if (view instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton) view).setEnabledAndColor(!awaitingResend || !allowResend);
                        ((MuMuCaptchaButton) view).setCountDownEnd(!awaitingResend || !allowResend);
                    } else {
                        view.setEnabled(!awaitingResend || !allowResend);
                        if (view.isEnabled() && activeColor != -1) {
                            view.setTextColor(ResourcesCompat.getColor(view.getResources(), activeColor, null));
                        } else if (!view.isEnabled() && inactiveColor != -1) {
                            view.setTextColor(ResourcesCompat.getColor(view.getResources(), inactiveColor, null));
                        }
                    }
                    // The label depends only on awaitingResend, so a setResendAllowed call with
                    // either value selects the first string.
                    view.setText(ResourceHelper.getResourceId("string", awaitingResend ? "mumu_sdk_login_button_captcha" : "mumu_sdk_login_button_captcha_again"));
                    awaitingResend = false;
                    allowResend = false;
                }
            }
        };
    }

    public CountdownCaptchaTimer start() {
        awaitingResend = false;
        running = true;
        allowResend = false;
        timer.start();
        return this;
    }

    public CountdownCaptchaTimer startWithColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        return this.start();
    }

    public void cancel() {
        running = false;
        awaitingResend = false;
        allowResend = false;
        timer.cancel();
    }

    public void setResendAllowed(boolean allowed) {
        // Ignored when no countdown is running, so a call before start or after finish has no
        // effect.
        if (running) {
            awaitingResend = true;
            allowResend = allowed;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
