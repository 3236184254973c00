/*
 * Carries the mobile, code, activity and loading flag from onCodeSent across the device-id step. A
 * device error goes straight to the fragment's handleFailure, while a ready device starts the
 * mobile login with an SmsVerifyHandler, which reads these same fields back.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginManager;

class SmsVerifyCallback implements LoginManager.DeviceCallback {
    final Activity activity;
    final SmsLoginFragment fragment;
    final String mobile;
    final boolean showLoading;
    final String code;

    SmsVerifyCallback(SmsLoginFragment fragment, String mobile, String code, Activity activity, boolean showLoading) {
        this.fragment = fragment;
        this.mobile = mobile;
        this.code = code;
        this.activity = activity;
        this.showLoading = showLoading;
    }

    @Override
    public void onDeviceError(int code, String message) {
        this.fragment.handleFailure(code, message, this.showLoading);
    }

    @Override
    public void onDeviceReady(String deviceId) {
        MumuApiClient.getInstance().loginByMobile(this.mobile, this.code, new SmsVerifyHandler(this, activity));
    }
}
