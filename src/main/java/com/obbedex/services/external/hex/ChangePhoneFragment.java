/*
 * Runs the first screen of a mobile change. The send button asks for a captcha for the account's
 * current mobile and starts a 120-second countdown, and the submit button trades the typed captcha
 * for a ticket that opens the next fragment. The countdown's end time is kept in a static field,
 * so it outlives both the fragment instance and its view. Each time a view is created or reused,
 * resumeCountdown rebuilds the timer from that deadline, and onDestroyView cancels it. The root
 * view is cached across view recreation and is detached from any old parent before it is returned.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

/**
 * First step of a phone change. It sends a captcha to the current mobile, exchanges the captcha
 * for a ticket and passes the ticket to NewPhoneFragment.
 */
public class ChangePhoneFragment extends BaseFragment {
    private View rootView;
    private EditText captchaInput;
    private CountdownCaptchaTimer countDownTimer;
    private Button submitButton;
    private LoadingView loadingView;
    private Button sendButton;
    /**
     * Wall-clock millisecond at which sending may be allowed again, shared by every instance
     * because it is static. It is set when a captcha is sent and set to -1 when sending fails, so
     * -1 means no countdown.
     */
    private static long captchaDeadline = -1L;
    
    public static ChangePhoneFragment newInstance() {
        ChangePhoneFragment fragment = new ChangePhoneFragment();
        return fragment;
    }
    
    /**
     * Re-enables the button and restores its normal colour and captcha label, which replaces any
     * countdown text the timer wrote.
     */
    private void resetSendButton() {
        sendButton.setEnabled(true);
        sendButton.setTextColor(getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_login_button_font")));
        sendButton.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_button_captcha")));
    }
    
    /**
     * Restarts the countdown only when more than two seconds remain, so a nearly expired deadline
     * just re-enables the button instead of running a timer of a second or less. For example, a
     * deadline 90,500 ms ahead gives a timer of 90,500 ms that ticks every 1000 ms. Any earlier
     * timer is cancelled first so that two timers never write to the same button.
     */
    private void resumeCountdown() {
        long currentTime = System.currentTimeMillis();
        if (captchaDeadline > currentTime + 2000L) {
            disableSendButton();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountdownCaptchaTimer(captchaDeadline - currentTime, 1000L, sendButton);
            countDownTimer.start();
        } else {
            resetSendButton();
        }
    }
    
    /**
     * Only greys out and disables the button; the countdown text is left to the timer.
     */
    private void disableSendButton() {
        sendButton.setEnabled(false);
        sendButton.setTextColor(getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_gray_20")));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout and wires the listeners. Later calls reuse the
        // same view tree, so the listeners and view fields set here stay in place.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_change_phone_1"), container, false);
            
            TitleBarView titleBar = (TitleBarView) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
            titleBar.setCloseListener(new View.OnClickListener() {
                public void onClick(View v) {
                    close();
                }
            });
            
            titleBar.setBackListener(new View.OnClickListener() {
                public void onClick(View v) {
                    back();
                }
            }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_phone")));
            
            TextView tipsTextView = (TextView) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_tips"));
            tipsTextView.setText(String.format(getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_modify_verify_phone")), 
                    UserManager.getInstance().getMobile()));
            
            captchaInput = (EditText) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_captcha"));
            View cancelButton = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_captcha_clean"));
            initEditText(captchaInput, cancelButton);
            
            sendButton = (Button) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_captcha_bt"));
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The countdown starts before the request is sent, so further taps are blocked
                    // while it is in flight. The deadline is recorded so that a recreated view can
                    // resume the countdown.
                    disableSendButton();
                    countDownTimer = new CountdownCaptchaTimer(120000L, 1000L, sendButton);
                    countDownTimer.start();
                    captchaDeadline = System.currentTimeMillis() + 120000L;
                    
                    MumuApiClient.getInstance().sendCaptcha(
                            UserManager.getInstance().getMobile(),
                            "mobi_change",
                            new ResponseCallback<BaseResponse>(getActivity()) {
                                // A failed send cancels the timer and clears the deadline, so the
                                // user can request a captcha again at once.
                                public void onError(int code, String message) {
                                    ToastUtil.show(getActivity(), message);
                                    countDownTimer.cancel();
                                    captchaDeadline = -1L;
                                    resetSendButton();
                                }
                                
                                public void onSuccess(BaseResponse response) {
                                    ToastUtil.show(getActivity(), response.getMsg());
                                }
                            });
                }
            });
            
            // Must run after sendButton is assigned, since it reads that field; it resumes a
            // countdown left by an earlier instance or view.
            resumeCountdown();
            
            submitButton = (Button) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
            loadingView = (LoadingView) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_next_bar_view"));
            
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String captcha = captchaInput.getEditableText().toString();
                    
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint")));
                        return;
                    }
                    
                    // The loading view takes the submit button's place while the request is
                    // pending, so the captcha cannot be submitted twice.
                    loadingView.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                    
                    MumuApiClient.getInstance().verifyMibaoMobile(
                            UserManager.getInstance().getMobile(),
                            captcha,
                            new ResponseCallback<VerifyTicketResponse>(getActivity()) {
                                public void onSuccess(VerifyTicketResponse response) {
                                    // Restores the screen before moving on, so it is ready if the
                                    // user comes back to it.
                                    captchaInput.setText("");
                                    loadingView.setVisibility(View.GONE);
                                    submitButton.setVisibility(View.VISIBLE);
                                    entry(NewPhoneFragment.newInstance(response.ticket), true);
                                }
                                
                                public void onError(int code, String message) {
                                    loadingView.setVisibility(View.GONE);
                                    submitButton.setVisibility(View.VISIBLE);
                                    ToastUtil.show(getActivity(), message);
                                }
                            });
                }
            });
        } else {
            // A reused rootView may still be attached to the previous container, and a view that
            // has a parent cannot be added to another one. endViewTransition releases any pending
            // transition that still holds it, then removeView detaches it.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
            // onDestroyView cancelled the reused view's timer, so its countdown resumes here too.
            resumeCountdown();
        }
        
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        // Stops the timer so it no longer updates a detached button. captchaDeadline is kept so
        // the next view, new or reused, can resume.
        super.onDestroyView();
        // The timer is null when no countdown was ever started on this instance.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
