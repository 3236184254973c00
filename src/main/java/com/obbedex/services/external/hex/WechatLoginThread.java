/*
 * Replays a login response on a new thread by passing the stored response straight to a new
 * WechatLoginCallback's onFinish. owner and accountName are package-visible so that callback can
 * read them.
 */
package com.obbedex.services.external.hex;

class WechatLoginThread extends Thread {

  final BindPhoneFragment owner;
  final String accountName;
  private final LoginResponse loginResp;

  WechatLoginThread(BindPhoneFragment owner, String accountName, LoginResponse loginResp) {
    this.owner = owner;
    this.accountName = accountName;
    this.loginResp = loginResp;
  }

  public void run() {
    super.run();
    WechatLoginCallback callback = new WechatLoginCallback(this, owner.mAc);
    callback.onFinish(loginResp);
  }

}
