/*
 * Handles the server reply to a WeChat login. A verify reply logs a success event and opens a
 * verify web view. Success and error both go to the fragment's onWechatAuthResult with the
 * parent's showError flag, and an error also logs two failure events.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginManager;

class WechatAuthResultCallback extends ResponseCallback<LoginResponse> {
    final WechatAuthRunnable parent;
    final Activity activity;

    /**
     * The first activity goes to ResponseCallback, the second to the verify web view;
     * WechatAuthRunnable passes the same one for both.
     */
    WechatAuthResultCallback(WechatAuthRunnable parent, Activity hostActivity, Activity processActivity) {
        super(hostActivity);
        this.parent = parent;
        this.activity = processActivity;
    }

    @Override
    protected String handleVerify(LoginResponse result) {
        GameEventReporter.trackEvent("login_wechat_auth_success");
        return LoginManager.openVerifyWebView(activity, "", result);
    }

    @Override
    public void onSuccess(LoginResponse result) {
        // Success is passed on with error code -1 and a null message.
        parent.outer.onWechatAuthResult(result, -1, null,parent.showError);
    }

    @Override
    public void onError(int errcode, String errmsg) {
        GameEventReporter.trackEvent("login_wechat_auth_fail");
        GameEventReporter.trackEvent("login_wechat_fail");
        parent.outer.onWechatAuthResult(null, errcode, errmsg,parent.showError);
    }
}
