/*
 * Runs on the main thread for reply codes 0, 2001 and 3001 and does what
 * BindPhoneCallback.onSuccess does, except saving the entry URL and building the user info.
 */
package com.obbedex.services.external.hex;

class BindSuccessRunnable implements Runnable {

  private final BindPhoneCallback outer;
  private final LoginResponse loginResp;

  BindSuccessRunnable(BindPhoneCallback outer, LoginResponse loginResp) {
    this.outer = outer;
    this.loginResp = loginResp;
  }

  public void run() {
    if (outer.owner.bindType == 4) {
      GameEventReporter.trackEvent("login_wechat_bind_success");
    }
    outer.owner.handleLoginResult(loginResp, true, outer.phone);
    outer.owner.showBindResultTips(false, loginResp.setPsw);
  }

}
