/*
 * Shows two password fields and a confirm button for setting a login or pay password, with the
 * mode taken from the "type" argument that onCreateView reads before initViews builds the views.
 * The button is enabled only while both fields hold text. submit checks that the fields match,
 * starts the button's loading state and sends one request chosen by the mode, using the SMS code,
 * old password, mobile or ticket from the arguments. On error, every request stops loading and
 * shows the server message. On success, the page shows a toast and leaves through closeFlow or
 * goBackByType, which use the mode and the caller's fromTag to pick where to return.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtil;

/**
 * 用户中心的改密页面
 */

public class PasswordResetFragment extends FragmentInputLayout implements FragmentBackHandler {

  /**
   * All mode and request inputs start as empty strings and are overwritten from the arguments in
   * onCreateView; being non-null lets the equals calls and string switches run even when no
   * arguments were passed.
   */
  private String type = "";
  private String smsCode = "";
  private String oldPassword = "";
  private String mobile = "";
  private String ticket = "";
  private String fromTag = "";

  /**
   * Put into loading state by submit; each onError stops it, while success paths leave the page
   * without stopping it.
   */
  private MuMuLoadingButton submitButton;
  private EditText passwordInput;
  private EditText confirmPasswordInput;

  /**
   * Sends the old password from the arguments with the new one; success shares
   * onPasswordSetSuccess with the SMS and WeChat modes.
   */
  private void updatePasswordByPsw(final String newPassword) {
    MumuApiClient.getInstance()
        .changePasswordByOld(this.oldPassword, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
          public void onError(int statusCode, String errorMessage) {
            submitButton.stopLoading();
            ToastUtil.show(PasswordResetFragment.this.getActivity(), errorMessage);
          }

          public void onSuccess(BaseResponse response) {
            onPasswordSetSuccess();
          }
        });
  }

  private void updatePasswordBySms(String newPassword) {
    MumuApiClient.getInstance()
        .modifyPasswordByCaptcha(this.smsCode, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
          public void onError(int statusCode, String errorMessage) {
            submitButton.stopLoading();
            ToastUtil.show(PasswordResetFragment.this.getActivity(), errorMessage);
          }

          public void onSuccess(BaseResponse response) {
            onPasswordSetSuccess();
          }
        });
  }

  private void initViews(View view) {
    Bundle arguments = getArguments();
    if (arguments != null) {
      // The -1 default marks "no title supplied": arguments without center_title_id fall back to
      // the change-password string. The title bar is set up only when arguments exist at all.
      int titleResId = arguments.getInt("center_title_id", -1);
      View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
          goBackByType();
        }
      };
      int titleStrId = ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_pw");
      setupTitleBar(view, titleResId == -1 ? titleStrId : titleResId, backListener);
    }

    this.layoutInputRows(0);
    this.adjustEditTextLayouts();
    this.hideSubtitle();
    this.setSubtitleHintText(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind_account_tip"));

    int layoutId = ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1");
    MuMuEditTextLayout passwordLayout = view.findViewById(layoutId);
    // Both rows use the same child id mumu_sdk_input_edittext, so each lookup must be scoped to
    // its own row layout rather than to the whole view.
    layoutId = ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext");
    passwordInput = passwordLayout.findViewById(layoutId);
    String str;
    // The two pay-password modes get the pay-password input style and hints and report an
    // analytics event; every other mode gets the normal password style.
    if (!type.equals("type_update_pay_psw") && !type.equals("type_update_pay_psw_wechat")) {
      passwordLayout.applyPasswordStyle();
      str = "mumu_sdk_login_input_pw";
      passwordInput.setHint(ResourceHelper.getResourceId("string", str));
    } else {
      passwordLayout.usePayPasswordInput();
      str = "mumu_sdk_login_input_pay_pw";
      passwordInput.setHint(ResourceHelper.getResourceId("string", str));
      str = "支付密码";
      AnalyticsReporter.reportFunctionButtonClick(str, "支付密码-通过身份验证");
    }

    passwordInput.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable editable) {
      }

      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      // Each text change re-checks whether both fields are filled.
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateSubmitEnabled();
      }
    });
    layoutId = ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2");
    MuMuEditTextLayout confirmPasswordLayout = view.findViewById(layoutId);
    layoutId = ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext");
    confirmPasswordInput = confirmPasswordLayout.findViewById(layoutId);
    // Same mode test as for the first row, so the confirm row always uses the same style as the
    // password row.
    if (!type.equals("type_update_pay_psw") && !type.equals("type_update_pay_psw_wechat")) {
      confirmPasswordLayout.applyPasswordStyle();
      str = "mumu_sdk_login_input_pw_again";
      confirmPasswordInput.setHint(ResourceHelper.getResourceId("string", str));
    } else {
      confirmPasswordLayout.usePayPasswordInput();
      str = "mumu_sdk_login_input_pay_pw_again";
      confirmPasswordInput.setHint(ResourceHelper.getResourceId("string", str));
    }

    confirmPasswordInput.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable editable) {
      }

      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateSubmitEnabled();
      }
    });
    layoutId = ResourceHelper.getResourceId("id", "mumu_sdk_input_button");
    submitButton = view.findViewById(layoutId);
    layoutId = ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm");
    submitButton.setText(layoutId);
    submitButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        submit();
      }
    });
    // Forget-password mode shows the back-to-sign-in option and a close button that reports a
    // login cancel before calling finish on mAc; the other modes use bindCloseAction instead.
    if (type.equals("type_forget_psw")) {
      layoutId = ResourceHelper.getResourceId("id", "mumu_sdk_sign_option");
      TextView textView = view.findViewById(layoutId);
      layoutId = ResourceHelper.getResourceId("string", "mumu_sdk_back_to_sign_in_page");
      textView.setText(layoutId);
      textView.setVisibility(View.VISIBLE);
      this.setupCloseButton(view, new View.OnClickListener() {
        public void onClick(View view) {
          retLoginCancel(getString(ResourceHelper
              .getResourceId("string", "mumu_sdk_login_cancel")));
          mAc.finish();
        }
      });
    } else {
      bindCloseAction(view);
    }

    // Must run after submitButton is assigned, because updateSubmitEnabled dereferences it; with
    // both fields empty at this point, the button starts disabled.
    updateSubmitEnabled();
  }

  /**
   * Pay-password update, authorised by the ticket from the arguments; used by both pay-password
   * modes.
   */
  private void updatePayPassword(String newPassword) {
    MumuApiClient.getInstance()
        .changePayPassword(this.ticket, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
          public void onError(int statusCode, String errorMessage) {
            submitButton.stopLoading();
            ToastUtil.show(PasswordResetFragment.this.getActivity(), errorMessage);
          }

          public void onSuccess(BaseResponse response) {
            UserProfile payUser = UserManager.getInstance()
                .getPayUserByUid(UserManager.getInstance().getUid());
            if (payUser != null) {
              String str;
              // Read before the flag is set true below, so the toast can tell a change from a
              // first-time set. A user who already had a pay password gets the "modified" toast
              // plus analytics; otherwise the user gets the "set" toast. No toast shows when no
              // cached pay user matches the current uid.
              if (payUser.isSetPayPsw()) {
                str = "支付密码";
                AnalyticsReporter.reportFunctionButtonClick(str, "支付密码-修改支付密码成功");
                str = "mumu_sdk_user_center_pw_modify_success";
                str = PasswordResetFragment.this.getString(ResourceHelper.getResourceId("string", str));
                ToastUtil.show(PasswordResetFragment.this.getActivity(), str);
              } else {
                str = "mumu_sdk_set_empty_pay_password_success";
                str = PasswordResetFragment.this.getString(ResourceHelper.getResourceId("string", str));
                ToastUtil.show(PasswordResetFragment.this.getActivity(), str);
              }
            }

            if (payUser != null) {
              payUser.setSetPayPsw(true);
              UserManager.getInstance().setPayUser(payUser);
            }

            closeFlow();
          }
        });
  }

  /**
   * Forget-password reset using the mobile number and SMS code. Success navigates back first and
   * only then shows the toast, using the overload without an activity; the cached password flags
   * are not touched here.
   */
  private void resetPassword(String newPassword) {
    MumuApiClient.getInstance().changePasswordByMobileCode(this.mobile, this.smsCode, newPassword,
        new ResponseCallback<BaseResponse>(getActivity()) {
          public void onError(int statusCode, String errorMessage) {
            submitButton.stopLoading();
            ToastUtil.show(PasswordResetFragment.this.getActivity(), errorMessage);
          }

          public void onSuccess(BaseResponse response) {
            goBackByType();
            String key = "mumu_sdk_user_center_pw_modify_success";
            String modifyPwSuccess = PasswordResetFragment.this.getString(ResourceHelper.getResourceId("string", key));
            ToastUtil.show(modifyPwSuccess);
          }
        });
  }

  private void updatePasswordByWechat(String newPassword) {
    LoginSession account = UserManager.getInstance().getLoginAccount();
    // Falls back to an empty token when no signed-in account exists; the ticket still goes with
    // the request.
    String accessToken = "";
    if (account != null) {
      accessToken = account.getToken();
    }

    MumuApiClient.getInstance().changePasswordByTicket(accessToken, this.ticket, newPassword,
        new ResponseCallback<BaseResponse>(getActivity()) {
          public void onError(int statusCode, String errorMessage) {
            submitButton.stopLoading();
            ToastUtil.show(PasswordResetFragment.this.getActivity(), errorMessage);
          }

          public void onSuccess(BaseResponse response) {
            onPasswordSetSuccess();
          }
        });
  }

  private void closeFlow() {
    // When opened from the goods-info page, closeWithCheckPayStatus gets the first chance to
    // handle closing, and close() runs only if it returns false. Other callers navigate back by
    // mode.
    if (this.fromTag.equals("fragment_tag_goods_info")) {
      if (closeWithCheckPayStatus()) {
        return;
      }

      close();
    } else {
      goBackByType();
    }
  }

  /**
   * Works in two stages: first the mode string is mapped to an index, then the index picks the
   * navigation. Forget-password (5) and unknown modes (-1) fall to default and just call back().
   * Indexes 0–4 clear back to the QR-code or identity fragment when the page was opened from goods
   * info, and otherwise pop to AccountManageFragment. For example, type_update_psw_by_sms with an
   * empty fromTag gives index 0, does not match goods info, breaks, and pops to
   * AccountManageFragment.
   */
  private void goBackByType() {
    byte pageIdx = -1;
    switch (this.type) {
      case "type_update_pay_psw_wechat":
        pageIdx = 4;
        break;
      case "type_update_psw_by_wechat":
        pageIdx = 3;
        break;
      case "type_forget_psw":
        pageIdx = 5;
        break;
      case "type_update_psw_by_psw":
        pageIdx = 1;
        break;
      case "type_update_psw_by_sms":
        pageIdx = 0;
        break;
      case "type_update_pay_psw":
        pageIdx = 2;
        break;
    }

    String popFragmentTag;
    switch (pageIdx) {
      default:
        this.back();
        return;
      case 3:
        if (this.fromTag.equals("fragment_tag_goods_info")) {
          popFragmentTag = "WechatQrcodeFragment";
          this.clear(popFragmentTag);
          return;
        }
        break;
      case 4:
        if (this.fromTag.equals("fragment_tag_goods_info")) {
          popFragmentTag = "WechatQrcodeFragment";
          this.clear(popFragmentTag);
          return;
        }
        break;
      case 1:
      case 0:
      case 2:
        if (this.fromTag.equals("fragment_tag_goods_info")) {
          popFragmentTag = "IdentifyUserFragment";
          this.clear(popFragmentTag);
          return;
        }
        break;
    }

    this.pop("AccountManageFragment");
  }

  /**
   * isSetPsw is read before it is forced true, so the first call shows "set" and later calls show
   * "modified". Both the cached pay user and the saved login account get the flag, and then
   * closeFlow leaves the page.
   */
  private void onPasswordSetSuccess() {
    UserProfile payUser = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
    if (payUser != null) {
      String set_pw_success;
      if (payUser.isSetPsw()) {
        set_pw_success = "mumu_sdk_user_center_pw_modify_success";
        set_pw_success = getString(ResourceHelper.getResourceId("string", set_pw_success));
        ToastUtil.showSuccess(getActivity(), set_pw_success);
      } else {
        set_pw_success = "mumu_sdk_user_center_set_pw_success";
        set_pw_success = getString(ResourceHelper.getResourceId("string", set_pw_success));
        ToastUtil.showSuccess(getActivity(), set_pw_success);
      }

      payUser.setSetPsw(true);
      UserManager.getInstance().setPayUser(payUser);
    }

    LoginSession account = UserManager.getInstance().getLoginAccount();
    if (account != null) {
      account.setSetPsw(true);
      UserManager.getInstance().saveAccount(account);
    }

    closeFlow();
  }

  private void submit() {
    final String psw1 = this.passwordInput.getText().toString();
    String psw2 = this.confirmPasswordInput.getText().toString();

    // On a mismatch only a toast appears; the button is not put into loading, so the user can edit
    // and retry.
    if (!psw1.equals(psw2)) {
      ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_inconsistent_password_input"));
    } else {
      submitButton.startLoading();
      switch (this.type) {
        case "type_update_psw_by_sms":
          updatePasswordBySms(psw1);
          break;
        case "type_update_psw_by_psw":
          updatePasswordByPsw(psw1);
          break;
        case "type_forget_psw":
          resetPassword(psw1);
          break;
        case "type_update_psw_by_wechat":
          updatePasswordByWechat(psw1);
          break;
        case "type_update_pay_psw":
        case "type_update_pay_psw_wechat":
          updatePayPassword(psw1);
          break;
      }

    }
  }

  /**
   * A null field counts as filled, so only an existing, empty field disables the button. For
   * example, "abc" with "" gives false, and "abc" with "x" gives true.
   */
  private void updateSubmitEnabled() {
    boolean enabled1 = this.passwordInput == null
        || !TextUtils.isEmpty(this.passwordInput.getText());
    boolean enabled2 = this.confirmPasswordInput == null
        || !TextUtils.isEmpty(this.confirmPasswordInput.getText());
    this.submitButton.setEnabled(enabled1 && enabled2);
  }

  public boolean onBackPressed() {
    goBackByType();
    // Returning true consumes the back event, so the mode-specific navigation replaces the default
    // pop.
    return true;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    if (view == null) {
      return null;
    }

    // Arguments must be read before initViews, because its styling, the close button and the title
    // all branch on type. A null view from super skips all setup.
    Bundle arguments = getArguments();
    if (arguments != null) {
      this.type = arguments.getString("type", "");
      this.smsCode = arguments.getString("sms_code", "");
      this.oldPassword = arguments.getString("old_psw", "");
      this.mobile = arguments.getString("mobile", "");
      this.ticket = arguments.getString("ticket", "");
      this.fromTag = arguments.getString(BaseFragment.FROM_TAG, "");
    }

    initViews(view);
    return view;
  }
}
