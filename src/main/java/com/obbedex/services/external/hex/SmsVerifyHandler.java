/*
 * Handles the mobile login response for SmsLoginFragment, reaching the fragment, mobile, activity
 * and loading flag through the SmsVerifyCallback it was built with.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginManager;

class SmsVerifyHandler extends ResponseCallback<LoginResponse> {
    final SmsVerifyCallback callback;

    SmsVerifyHandler(SmsVerifyCallback callback, Activity activity) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected String handleVerify(LoginResponse data) {
        // A verify step shows the bind-password tip first and then returns whatever
        // openVerifyWebView gives for this mobile and response.
        this.callback.fragment.showBindPswTips(data);
        return LoginManager.openVerifyWebView(this.callback.activity, this.callback.mobile, data);
    }

    @Override
    public void onSuccess(LoginResponse data) {
        // A non-null response saves the entry URL and recent account, reports the login,
        // dispatches the result to mAc, then shows the tip and loading state; a null response
        // fails with code -1 and no message.
        if (data != null) {
            MuMuPrefs.saveEntryUrl(data);
            this.callback.fragment.saveRecentAccount(this.callback.mobile);
            GameEventReporter.reportAccountLogin(data.gameUid, "login_success_sms");
            LoginManager.dispatchLoginResult(this.callback.fragment.mAc, this.callback.mobile, data);
            this.callback.fragment.showBindPswTips(data);
            this.callback.fragment.reportLoadingState(this.callback.showLoading);
            return;
        }
        this.callback.fragment.handleFailure(-1, null, this.callback.showLoading);
    }

    @Override
    public void onError(int code, String message) {
        this.callback.fragment.handleFailure(code, message, this.callback.showLoading);
    }
}
