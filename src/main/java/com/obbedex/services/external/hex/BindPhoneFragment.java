/*
 * Screen that binds a phone number to an account with an SMS captcha, in one of several flows
 * chosen by the bind_type argument. onCreateView sets titles, hints and listeners for the flow,
 * and submit is enabled only while both fields hold text. Flows 1 and 4 register through
 * registerByMobileBind with the ticket and route the reply through BindPhoneCallback; every other
 * flow calls bindMobile or changeMobile and then refreshes the stored user. After a login reply,
 * handleLoginResult either opens UserIdFragment or, in flow 4 with a changed user id, replays the
 * login on a WechatLoginThread, and navigateAfterBind pops the back stack per flow.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.login.UserIdFragment;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class BindPhoneFragment extends FragmentInputLayout implements FragmentBackHandler {
  EditText phoneInput;
  EditText captchaInput;
  MuMuLoadingButton submitButton;
  // bind flow, read from the "bind_type" argument (defaults to 2)
  int bindType;
  /**
   * bindPhone shows an error and returns when this is null, while the ticket flows pass it on as
   * it is.
   */
  String ticket;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // A null view from the base class ends setup early, so none of the fields below are assigned.
    if (view == null) {
      return null;
    }
    // The value 2 applies only when there are no arguments; with arguments but no bind_type key,
    // getInt gives 0, which takes the default branches below.
    bindType = 2;
    Bundle args = getArguments();
    if (args != null) {
      bindType = args.getInt("bind_type");
      ticket = args.getString("ticket");
    }
    setupTitleBarWithTitle(view, -1);
    layoutInputRows(2);
    adjustEditTextLayouts();
    TitleBarView titleBar = (TitleBarView) rootView.findViewById(
        ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
    titleBar.setCloseListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // When closeWithCheckPayStatus returns true, this handler stops before any cancel
            // report or finish.
            if (closeWithCheckPayStatus()) {
              return;
            }
            // Only flows 1 and 4 report a login cancel, with the localized cancel text, before the
            // activity finishes.
            if ((bindType == 1) || (bindType == 4)) {
              retLoginCancel(
                  getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_cancel")));
            }
            mAc.finish();
          }
        });
    titleBar.setBackListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            goBack();
          }
        });

    int titleRes;
    int hintRes;
    // Flow 3 shows no subtitle hint (-1). Flow 2 picks the change or the bind texts by whether the
    // current pay user already has a mobile, and any other value uses the plain bind texts.
    switch (bindType) {
      case 3:
        titleRes = ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind_mobile_for_account_safety");
        hintRes = -1;
        break;
      case 2:
        UserProfile accountInfo = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (accountInfo != null && accountInfo.isBindMobile()) {
          titleRes = ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_bind_phone");
          hintRes = ResourceHelper.getResourceId("string", "mumu_sdk_user_center_after_identify_change_phone_hint");
        } else {
          titleRes = ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_bind_phone");
          hintRes = ResourceHelper.getResourceId("string", "mumu_sdk_user_center_after_identify_bind_phone_hint");
        }
        break;
      default:
        titleRes = ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_bind_phone");
        hintRes = ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_bind_phone_hint");
        break;
    }

    // This back button and the title bar's back button both go through goBack, so they navigate
    // the same way.
    view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_layout_back"))
        .setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            goBack();
          }
        });
    setTitleBarTitle(titleRes);
    hideSubtitle();
    setSubtitleHintText(hintRes);
    MuMuEditTextLayout phoneLayout = (MuMuEditTextLayout) rootView.findViewById(
        ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
    phoneInput = (EditText) phoneLayout.findViewById(
        ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
    phoneInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_phone"));
    phoneLayout.applyPhoneStyle();
    // Each edit in either field re-checks whether submit may be enabled.
    phoneInput.addTextChangedListener(new SimpleTextWatcher() {
      public void onTextChanged(CharSequence s, int start,
          int before, int count) {
        updateSubmitEnabled();
      }
    });
    // When ImeSupport reports support, a focus change forces the field to lay itself out again.
    boolean imeSupported = ImeSupport.isImeSupported();
    if (imeSupported) {
      phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
          phoneInput.requestLayout();
        }
      });
    }
    MuMuEditTextLayout captchaLayout = (MuMuEditTextLayout) rootView.findViewById(
        ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
    captchaInput = (EditText) captchaLayout.findViewById(
        ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
    captchaInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint"));
    captchaLayout.applyCaptchaStyle();
    captchaInput.addTextChangedListener(new SimpleTextWatcher() {
      public void onTextChanged(CharSequence s, int start,
          int before, int count) {
        updateSubmitEnabled();
      }
    });
    if (imeSupported) {
      captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
          captchaInput.requestLayout();
        }
      });
    }
    ((MuMuCaptchaButton) captchaLayout.findViewById(
        ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"))).bindInput(phoneInput, "mobi_change");
    submitButton = ((MuMuLoadingButton) rootView.findViewById(
        ResourceHelper.getResourceId("id", "mumu_sdk_input_button")));
    submitButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind"));
    // The skip option is hidden only in flow 2. In other flows its click depends on bindType: 4
    // asks for confirmation before skipping, 1 skips at once, 3 closes, and any other value does
    // nothing.
    boolean hideSignOption = false;
    if (bindType == 2) {
      hideSignOption = true;
    }
    submitButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        onSubmitClicked();
      }
    });
    TextView signOption = (TextView) view.findViewById(
        ResourceHelper.getResourceId("id", "mumu_sdk_sign_option"));
    signOption.setText(
        ResourceHelper.getResourceId("string", "mumu_sdk_login_bind_withhold"));
    if (hideSignOption) {
      signOption.setVisibility(View.GONE);
    } else {
      signOption.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (bindType == 4) {
            if ((mAc instanceof FragmentActivity)) {
              DialogHelper.show((FragmentActivity) mAc,
                  ResourceHelper.getResourceId("string", "mumu_sdk_wechat_skip_bind_mobile_warn"),
                  new DialogHelper.ConfirmListener() {
                    public void onCancel() {
                    }

                    public void onConfirm() {
                      requestWechatBind();
                    }
                  });
            }
          } else if (bindType == 1) {
            requestWechatBind();
          } else if (bindType == 3) {
            close();
          }
        }
      });
    }

    // Runs once at setup so the button starts disabled while both fields are empty.
    updateSubmitEnabled();
    AnalyticsReporter.reportFunctionButtonClick(
            "手机号码",
            "手机号码-完成身份认证");

    return view;
  }

  /**
   * oldUid comes from the user_id argument and is 0 when it is absent. The uid forwarded to
   * UserIdFragment is the response uid, or oldUid when that is 0; for example old 12 and new 0
   * sends 12.
   */
  void handleLoginResult(final LoginResponse result, boolean isWechat, final String accountName) {
    int oldUid = 0;

    Bundle args = getArguments();
    if (args != null) {
      oldUid = args.getInt("user_id");
    }

    final int newUid = result.uid;
    // 如果在绑定微信时切换账号 会进行绑定校验
    if (bindType == 4 && isWechat &&
        oldUid != 0 && newUid != 0 && oldUid != newUid) {
      GameEventReporter.trackEvent("login_wechat_success");
      mAc.runOnUiThread(new Runnable() {
        public void run() {
          verifyWechatLogin(result, accountName);
        }
      });
    } else {
      Fragment userIdFragment = new UserIdFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("login_envelope", result);
      if (newUid != 0) {
        bundle.putInt("user_id", newUid);
      } else {
        bundle.putInt("user_id", oldUid);
      }
      bundle.putInt("bind_type", bindType);
      userIdFragment.setArguments(bundle);
      entry(userIdFragment, true, "UserIdFragment");
    }
  }

  /**
   * Three outcomes: with neither flag set, the password tip after a phone bind; with isWechat set,
   * an error-style toast with the withhold text or the phone-and-password text, chosen by
   * hasWithhold; with only hasWithhold set, the bind success text.
   */
  void showBindResultTips(final boolean isWechat, final boolean hasWithhold) {
    mAc.runOnUiThread(new Runnable() {
      public void run() {
        String resName;
        if (!isWechat && !hasWithhold) {
          resName = "mumu_sdk_login_bind_psw_tips_after_bind_phone";
        } else {
          if (isWechat) {
            ToastUtil.showError(ResourceHelper.getResourceId("string",
                hasWithhold ? "mumu_sdk_login_bind_withhold_tips" : "mumu_sdk_login_bind_phone_and_psw_tips"));
            return;
          }
          resName = "mumu_sdk_login_bind_success";
        }
        ToastUtil.showSuccess(ResourceHelper.getResourceId("string", resName));
      }
    });
  }

  private void verifyWechatLogin(LoginResponse response, String accountName) {
    new WechatLoginThread(this, accountName, response).start();
  }

  private void bindPhone(final String phoneNum, String captcha) {

    if (ticket == null) {
      ToastUtil.showError(
          ResourceHelper.getResourceId("string", "mumu_sdk_upgrade_err_unknow_error"));
      return;
    }
    // The loading state is cleared only when the bind call fails; after success the screen
    // navigates away without clearing it.
    submitButton.startLoading();

    final UserProfile bindInfo = UserManager.getInstance()
        .getPayUserByUid(UserManager.getInstance().getUid());
    // Captured before the request. It picks both the endpoint (changeMobile when a mobile is
    // already bound, bindMobile otherwise) and the tracking label.
    final boolean changingNum = bindInfo != null && bindInfo.isBindMobile();
    ResponseCallback<BaseResponse> cb = new ResponseCallback<BaseResponse>(this.getActivity()) {
      public void onError(int code, String msg) {
        submitButton.stopLoading();
        ToastUtil.showError(BindPhoneFragment.this.getActivity(), msg);
        return;
      }

      public void onSuccess(BaseResponse result) {
        // Refreshes the pay user and the saved login session after binding. The phone is bound
        // either way, so a failed refresh still shows the success toast and navigates.
        MumuApiClient.getInstance()
            .fetchUserInfo(1, new ResponseCallback<UserInfoResponse>(BindPhoneFragment.this.getActivity()) {
              public void onError(int code, String msg) {
                ToastUtil.showSuccess(
                    ResourceHelper.getResourceId("string", "mumu_sdk_login_bind_success"));
                navigateAfterBind();
              }

              public void onSuccess(UserInfoResponse idResp) {
                UserManager.getInstance().setPayUser(UserProfile.convert(idResp));

                LoginSession lAccount = UserManager.getInstance().getLoginAccount();
                if (lAccount != null) {
                  lAccount.setUsername(idResp.getNickName());
                  lAccount.setMobile(phoneNum);
                  lAccount.setBindMobile(idResp.isBindMobile());
                  UserManager.getInstance().saveAccount(lAccount);
                }

                ToastUtil.showSuccess(
                    ResourceHelper.getResourceId("string", "mumu_sdk_login_bind_success"));

                navigateAfterBind();
              }
            });

        // Reported right after the user refresh is requested, whatever that refresh returns.
        AnalyticsReporter.reportFunctionButtonClick(
                "手机号码",
                changingNum ? "手机号码-更改手机号码-成功" : "手机号码-绑定手机号码-成功"
        );
      }
    };
    if (changingNum) {
      MumuApiClient.getInstance().changeMobile(phoneNum, captcha, ticket, cb);
    } else {
      MumuApiClient.getInstance().bindMobile(phoneNum, captcha, ticket, cb);
    }
  }

  /**
   * Used by flows 1 and 4. The reply goes to BindPhoneCallback, which passes phoneNum back as the
   * account name, and no loading state is started here.
   */
  private void bindWithTicket(final String phoneNum, String captcha) {
    ResponseCallback<LoginResponse> loginByCaptchaCb =
        new BindPhoneCallback(this, getActivity(), phoneNum);
    MumuApiClient.getInstance().registerByMobileBind(ticket, phoneNum, captcha, loginByCaptchaCb);
  }

  /**
   * 提交绑定手机操作
   */
  private void onSubmitClicked() {
    // An empty phone shows an error and stops here. getCaptchaText shows its own error for an
    // empty captcha, so the silent skip below still informs the user.
    String phone = null;
    Editable editable = phoneInput.getText();
    if (editable != null) {
      phone = editable.toString();
    }
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.showError(
          ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_phone"));
      return;
    }
    String captcha = getCaptchaText();
    if (!TextUtils.isEmpty(captcha)) {
      if (bindType == 1 ||
          bindType == 4) {
        bindWithTicket(phone, captcha);
      } else {
        bindPhone(phone, captcha);
      }
    }
  }

  private String getCaptchaText() {
    String captcha = null;
    Editable editable = captchaInput.getText();
    if (editable != null) {
      captcha = editable.toString();
    }
    if (TextUtils.isEmpty(captcha)) {
      ToastUtil.showError(
          ResourceHelper.getResourceId("string", "mumu_sdk_login_error_captcha_null"));
    }
    return captcha;
  }

  /**
   * Flows 1 and 4 share one path: clear SignUpQuicklyFragment, then pop SignInUpFragment. Flow 2
   * pops AccountManageFragment, flow 3 clears IdentifyUserFragment, and any other value clears
   * BindPhoneFragment. The default label placed before case 4 does not change which case matches.
   */
  private void navigateAfterBind() {
    switch (bindType) {
      case 1:
        clear("SignUpQuicklyFragment");
        pop("SignInUpFragment");
        break;
      case 2:
        pop("AccountManageFragment");
        break;
      case 3:
        clear("IdentifyUserFragment");
        break;
      default:
        clear("BindPhoneFragment");
        break;
      case 4:
        clear("SignUpQuicklyFragment");
        pop("SignInUpFragment");
        break;
    }
  }

  private void updateSubmitEnabled() {
    boolean phoneFilled = !TextUtils.isEmpty(phoneInput.getText());
    boolean captchaFilled = !TextUtils.isEmpty(captchaInput.getText());
    submitButton.setEnabled(phoneFilled && captchaFilled);
  }

  /**
   * Skips the phone bind using the ticket. Replies with code 0, 2001 or 3001 are handled on the
   * main thread without saving the entry URL; the onSuccess path also builds the user info with an
   * empty account name and saves the entry URL. Both paths pass isWechat false to
   * handleLoginResult, so the flow-4 replay never runs from here, and pass true to
   * showBindResultTips.
   */
  private void requestWechatBind() {
    MumuApiClient.getInstance()
        .skipMobileBind(ticket, new ResponseCallback<LoginResponse>(this.getActivity()) {
          public void onError(int code, String msg) {
            submitButton.stopLoading();
            ToastUtil.showError(BindPhoneFragment.this.getActivity(), msg);
            return;
          }

          protected String handleVerify(LoginResponse resp) {
            return LoginManager.openVerifyWebView(BindPhoneFragment.this.getActivity(), resp.nickName, resp);
          }

          public void onFinish(final LoginResponse resp) {
            int code = resp.getCode();
            // codes 2001 and 3001 are handled the same way as 0
            if (code == 0 ||
                code == 2001 ||
                code == 3001
            ) {
              MumuApiClient.runOnMainThread(new Runnable() {
                public void run() {
                  handleLoginResult(resp, false, null);
                  showBindResultTips(true, resp.setPsw);
                }
              });
              return;
            } else {
              super.onFinish(resp);
            }
          }

          public void onSuccess(LoginResponse resp) {
            LoginManager.buildUserInfo(BindPhoneFragment.this.mAc, "", resp);
            MuMuPrefs.saveEntryUrl(resp);

            handleLoginResult(resp, false, null);
            showBindResultTips(true, resp.setPsw);
          }

        });
  }

  /**
   * In flow 2, when FROM_TAG names AccountMobileFragment, this pops back to it; every other case
   * uses the same navigation as a finished bind.
   */
  public void goBack() {
    if (bindType == 2) {
      Bundle bundle = getArguments();
      if (bundle != null) {
        String fromTag = bundle.getString(BaseFragment.FROM_TAG, "");
        if (fromTag.equals("AccountMobileFragment")) {
          pop("AccountMobileFragment");
          return;
        }
      }
    }
    navigateAfterBind();
  }

  /**
   * Always consumes the back press, so the host never applies its own back handling here.
   */
  @Override
  public boolean onBackPressed() {
    goBack();
    return true;
  }
}
