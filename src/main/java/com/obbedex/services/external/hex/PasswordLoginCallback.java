/*
 * First step of password login, passed to LoginManager.ensureDeviceId. Once a device is ready it
 * sends the account and password to loginByPassword. A device failure goes to the fragment's
 * handleFailure.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginManager;

class PasswordLoginCallback implements LoginManager.DeviceCallback {
    final OtherLoginFragment outer;
    final String account;
    final String password;
    final Activity activity;
    /**
     * Passed through unchanged as the fromPasswordLoginLayout flag.
     */
    final boolean showError;

    PasswordLoginCallback(OtherLoginFragment outer, String account, String password, Activity activity,boolean showError) {
        this.outer = outer;
        this.account = account;
        this.password = password;
        this.activity = activity;
        this.showError = showError;
    }

    @Override
    public void onDeviceError(int errcode, String errmsg) {
        outer.handleFailure(errcode, errmsg,showError);
    }

    @Override
    public void onDeviceReady(String userId) {
        MumuApiClient client = MumuApiClient.getInstance();
        client.loginByPassword(account, password, new PasswordLoginResultCallback(this,activity));
    }
}
