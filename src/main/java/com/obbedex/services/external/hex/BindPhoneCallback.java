/*
 * Handles the server reply to a phone bind made with a ticket (flows 1 and 4 of
 * BindPhoneFragment). Replies with code 0, 2001 or 3001 are posted to the main thread as a
 * BindSuccessRunnable, and any other code goes to the base onFinish. Both the success paths hand
 * the result to the owning fragment.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginManager;
import com.obbedex.services.view.ToastUtil;

class BindPhoneCallback extends ResponseCallback<LoginResponse> {

  final BindPhoneFragment owner;
  final String phone;

  /**
   * phone is the number the user typed, and it is later used as the account name for the login
   * result.
   */
  BindPhoneCallback(BindPhoneFragment owner, Activity ctx, String phone) {
    super(ctx);
    this.owner = owner;
    this.phone = phone;
  }

  protected String handleVerify(LoginResponse response) {
    return LoginManager.openVerifyWebView(owner.getActivity(), null, response);
  }

  public void onFinish(LoginResponse response) {
    int code = response.getCode();
    // codes 2001 and 3001 are handled the same way as 0
    if (code == 0 ||
            code == 2001 ||
            code == 3001 ) {
      MumuApiClient.runOnMainThread(new BindSuccessRunnable(this, response));
    } else {
      super.onFinish(response);
    }
  }

  /**
   * Unlike BindSuccessRunnable, this path also saves the entry URL and builds the user info before
   * handing the result to the fragment.
   */
  public void onSuccess(LoginResponse response) {
    if (owner.bindType == 4) {
      GameEventReporter.trackEvent("login_wechat_bind_success");
    }
    MuMuPrefs.saveEntryUrl(response);
    LoginManager.buildUserInfo(owner.getActivity(), phone, response);

    owner.handleLoginResult(response, true, phone);

    owner.showBindResultTips(false, response.setPsw);
  }

  public void onError(int code, String msg) {
    // Clears the submit button's loading state so the user can try again after the error toast.
    owner.submitButton.stopLoading();
    if (owner.bindType == 4) {
      GameEventReporter.trackEvent("login_wechat_bind_fail");
    }
    ToastUtil.showError(owner.getActivity(), msg);
  }
}
