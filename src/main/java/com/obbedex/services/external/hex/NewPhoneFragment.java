/*
 * Moves the logged-in account to a new phone number. The user enters the new number, asks the API
 * client to send a captcha to it, then submits the number, captcha and bind ticket to change the
 * mobile. A countdown keeps the send button disabled for 120 s after each request. When the change
 * succeeds, the in-memory session gets the new number and submitChange refreshes the profile.
 * finishChange then saves the session and closes the fragment whichever way the refresh ends.
 * countDownTimer is shared by the send click, its error callback and onDestroy.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

/**
 * bindTicket is set through newInstance and kept in the arguments, so a recreated fragment keeps it.
 * It is sent with the new number and captcha.
 */
public class NewPhoneFragment extends BaseFragment {

  private EditText newPhoneInput;
  private EditText captchaInput;
  private Button sendCodeButton;
  private Button submitButton;
  /**
   * Null until the first send click, which is why onDestroy checks it before cancelling.
   */
  private CaptchaCountDown countDownTimer;
  private LoadingView loadingView;
  private String bindTicket;

  public static NewPhoneFragment newInstance(String bindTicket) {
    NewPhoneFragment fragment = new NewPhoneFragment();
    // onCreateView reads the value back from the arguments, so the Bundle copy is the one that
    // counts.
    fragment.bindTicket = bindTicket;
    Bundle args = new Bundle();
    args.putString("bind_ticket", bindTicket);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    // The fragment must come from newInstance; with no arguments set, getArguments returns null
    // and this line throws.
    bindTicket = getArguments().getString("bind_ticket");
    View view =
        inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_change_phone_2"), parent, false);

    TitleBarView titleBarView =
        (TitleBarView)
            view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
    titleBarView.setCloseListener(
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            NewPhoneFragment.this.close();
          }
        });

    titleBarView.setBackListener(
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            NewPhoneFragment.this.back();
          }
        },
        getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_phone")));

    newPhoneInput =
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_new_number"));
    initEditText(
        newPhoneInput,
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_new_number_clean")));

    captchaInput =
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha"));
    initEditText(
        captchaInput,
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha_clean")));

    sendCodeButton =
        (Button)
            view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha_bt"));
    sendCodeButton.setOnClickListener(
        new OnClickListener() {
          public void onClick(View view) {
            String newPhone = newPhoneInput.getEditableText().toString();
            // An empty number shows the hint and returns before any request, so the countdown does
            // not start.
            if (TextUtils.isEmpty(newPhone)) {
              ToastUtil.show(
                  getActivity(),
                  getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_phone_new_hint")));
              return;
            }

            // The countdown starts as soon as this call is issued, not on success. onError cancels
            // it and restores the button.
            MumuApiClient.getInstance()
                .sendCaptcha(
                    newPhone,
                    "mobi_change",
                    new ResponseCallback<BaseResponse>(getActivity()) {
                      @Override
                      public void onError(int errorCode, String message) {
                        ToastUtil.show(getActivity(), message);
                        // Relies on countDownTimer having been assigned below before this callback
                        // runs.
                        countDownTimer.cancel();
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setTextColor(
                            getResources()
                                .getColor(
                                    ResourceHelper.getResourceId("color", "mumu_sdk_login_button_font")));
                        sendCodeButton.setText(
                            getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_button_captcha")));
                      }

                      @Override
                      public void onSuccess(BaseResponse response) {
                        // Success leaves the countdown running; the button comes back only through
                        // onFinish.
                        ToastUtil.show(getActivity(), response.getMsg());
                      }
                    });

            // Disabling blocks a second request while the countdown runs. Only onFinish or the
            // send error enables it again.
            sendCodeButton.setEnabled(false);
            // Runs 120 s with 1 s ticks. Each tick shows the whole seconds left, so 119999 ms
            // shows "119".
            countDownTimer = new CaptchaCountDown((long) (120 * 1000), (long) 1000);
            countDownTimer.start();
          }
        });

    submitButton =
        (Button) view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_change"));
    loadingView =
        (LoadingView)
            view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_change_phone_change_bar_view"));
    submitButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            // Declared final because the success callback reads it to set the session's mobile.
            final String newPhone = newPhoneInput.getEditableText().toString();
            if (TextUtils.isEmpty(newPhone)) {
              ToastUtil.show(
                  getActivity(),
                  getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_phone_new_hint")));
              return;
            }
            String captcha = captchaInput.getEditableText().toString();
            if (TextUtils.isEmpty(captcha)) {
              ToastUtil.show(
                  getActivity(),
                  getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint")));
              return;
            }
            // The loading view replaces the button until an error restores it.
            loadingView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            MumuApiClient.getInstance()
                .changeMobile(
                    newPhone,
                    captcha,
                    bindTicket,
                    new ResponseCallback<BaseResponse>(getActivity()) {
                      @Override
                      public void onError(int errorCode, String message) {
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastUtil.show(getActivity(), message);
                      }

                      @Override
                      public void onSuccess(BaseResponse response) {
                        LoginSession account =
                            UserManager.getInstance().getLoginAccount();
                        if (account != null) {
                          // The new number is set on the in-memory session here. It is saved only
                          // in finishChange after the profile refresh.
                          account.setMobile(newPhone);
                          submitChange(account);
                        }
                      }
                    });
          }
        });
    return view;
  }

  /**
   * Refreshes the profile. Both error and success save the session and close, so a failed refresh
   * still completes the change. The nickname is copied only when convert returns non-null.
   */
  private void submitChange(final LoginSession loginSession) {
    MumuApiClient.getInstance()
        .fetchUserInfo(
            1,
            new ResponseCallback<UserInfoResponse>(getActivity()) {
              // Saves the session before closing, so the new number and any nickname are stored
              // even though the fragment then goes away.
              private void finishChange() {
                ToastUtil.show(
                    NewPhoneFragment.this.getActivity(),
                    NewPhoneFragment.this.getString(
                        ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_phone_change_success")));
                UserManager.getInstance().saveAccount(loginSession);
                NewPhoneFragment.this.close();
              }

              @Override
              public void onError(int errorCode, String errorMessage) {
                finishChange();
              }

              @Override
              public void onSuccess(UserInfoResponse userInfo) {
                // convert may return null, in which case the session keeps its current username.
                UserProfile cachedUserInfo = UserProfile.convert(userInfo);
                if (cachedUserInfo != null) {
                  loginSession.setUsername(cachedUserInfo.getNickName());
                }
                finishChange();
              }
            });
  }

  /**
   * Cancels the timer so onTick and onFinish stop touching the button after the fragment is
   * destroyed.
   */
  public void onDestroy() {
    super.onDestroy();
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  /**
   * Inner, not static, so its callbacks can reach sendCodeButton and the fragment's resources.
   */
  class CaptchaCountDown extends CountDownTimer {

    public CaptchaCountDown(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      // Restores the same enabled state, colour and label as the send error callback.
      sendCodeButton.setEnabled(true);
      sendCodeButton.setTextColor(
          getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_login_button_font")));
      sendCodeButton.setText(
          getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_button_captcha")));
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Only the colour and text change here; the button stays disabled until onFinish. For
      // example, 5400 ms left shows "5".
      sendCodeButton.setTextColor(
          getResources()
              .getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_gray_20")));
      sendCodeButton.setText(String.valueOf(millisUntilFinished / 1000));
    }
  }
}
