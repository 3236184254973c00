/*
 * Handles the response to an SMS login started by SmsLoginListener, and reaches the SignInFragment
 * and the typed mobile through that listener. On success it saves the entry URL, reports an SMS
 * login, passes the result to LoginManager.dispatchLoginResult and shows the withhold-password
 * tip. Verification opens LoginManager's web view, and errors end the button's loading state.
 */
package com.obbedex.services.login;

import android.app.Activity;

import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.GameEventReporter;

class SmsLoginCallback extends ResponseCallback<LoginResponse> {

    final SmsLoginListener listener;

    SmsLoginCallback(SmsLoginListener listener, Activity activity) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public String handleVerify(LoginResponse data) {
        listener.signInFragment.showWithholdPasswordTips(data);
        return LoginManager.openVerifyWebView(listener.signInFragment.getActivity(), listener.account, data);
    }

    @Override
    public void onSuccess(LoginResponse res) {
        MuMuPrefs.saveEntryUrl(res);
        GameEventReporter.reportAccountLogin(res.gameUid, "login_success_sms");
        LoginManager.dispatchLoginResult(listener.signInFragment.mAc, listener.account, res);
        listener.signInFragment.showWithholdPasswordTips(res);
    }

    @Override
    public void onError(int code, String msg) {
        listener.signInFragment.showErrorAndResetLoading(msg);
    }
}
