/*
 * Finishes a login replay for flow 4 after the account changed. On success it saves the entry URL
 * and dispatches the login under the thread's account name; on error it records the failure and
 * shows a toast. It reads owner and accountName from the WechatLoginThread that created it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginManager;
import com.obbedex.services.view.ToastUtil;

class WechatLoginCallback extends ResponseCallback<LoginResponse> {

  private final WechatLoginThread thread;

  WechatLoginCallback(WechatLoginThread thread, Activity ctx) {
    super(ctx);
    this.thread = thread;
  }

  protected String handleVerify(LoginResponse response) {
    // accountName is the one given to handleLoginResult, which on the BindPhoneCallback path
    // is the typed phone.
    return LoginManager.openVerifyWebView(thread.owner.getActivity(), thread.accountName, response);
  }

  public void onSuccess(LoginResponse result) {
    GameEventReporter.trackEvent("login_wechat_success");
    MuMuPrefs.saveEntryUrl(result);
    LoginManager.dispatchLoginResult(thread.owner.mAc, thread.accountName, result);
  }

  public void onError(int code, String msg) {
    GameEventReporter.trackEvent("login_wechat_fail");
    ToastUtil.showError(thread.owner.getActivity(), msg);
  }
}
