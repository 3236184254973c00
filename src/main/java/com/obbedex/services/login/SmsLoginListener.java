/*
 * Carries the fragment, mobile and captcha from loginWithSms into the device-id callback. With a
 * device id it sends the mobile login with an SmsLoginCallback, unless the fragment has lost its
 * activity. A device error ends the loading state through showErrorAndResetLoading.
 */
package com.obbedex.services.login;

import com.obbedex.services.external.hex.MumuApiClient;

/**
 * Runs an SMS login once a device id is available, with the captcha passed by
 * loginWithSms.
 */
class SmsLoginListener implements LoginManager.DeviceCallback {

    final SignInFragment signInFragment;
    final String account;
    final String captcha;

    SmsLoginListener(SignInFragment signInFragment, String account, String captcha) {
        this.signInFragment = signInFragment;
        this.account = account;
        this.captcha = captcha;
    }

    @Override
    public void onDeviceReady(String deviceId) {
        if (signInFragment.getActivity() == null) {
            return;
        }

        MumuApiClient.getInstance().loginByMobile(account, captcha, new SmsLoginCallback(this, signInFragment.getActivity()));
    }

    @Override
    public void onDeviceError(int code, String error) {
        signInFragment.showErrorAndResetLoading(error);
    }
}
