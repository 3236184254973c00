/*
 * Handles the reply to an SMS-code send: success and error both reach the fragment's onLoginDone,
 * and a need-init reply makes LoginManager ensure a device ID before SendCodeLoginListener retries
 * the send.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

class SendCodeCallback extends ResponseCallback<BaseResponse> {
    final AbstractLoginFragment fragment;
    final String mobile;
    final String codeType;
    final Activity activity;

    SendCodeCallback(AbstractLoginFragment fragment, Activity hostActivity, Activity activity, String mobile, String codeType) {
        super(hostActivity);
        this.fragment = fragment;
        this.activity = activity;
        this.mobile = mobile;
        this.codeType = codeType;
    }

    @Override
    public void onError(int code, String msg) {
        fragment.onLoginDone(false, msg);
    }

    @Override
    public void onNeedInit() {
        com.obbedex.services.login.LoginManager.ensureDeviceId(activity, new SendCodeLoginListener(this));
    }

    public void onSuccess(BaseResponse response) {
        if (response == null) {
            // A null reply ends here without calling onLoginDone.
            return;
        }
        fragment.onLoginDone(true, response.msg);
        // Page type 1 also records its own send event.
        if (fragment.getPageType() == 1) {
            GameEventReporter.trackEvent("login_sms_send_by_login");
        }
    }
}
