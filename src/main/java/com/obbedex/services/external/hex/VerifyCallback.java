/*
 * Passes the reply to a mobile-code login on to the fragment's onVerifyResult, saving the entry
 * URL and building user info first on success.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

/**
 * Handles the reply to an SMS-code login. mobile holds the mobile argument given to
 * requestVerifyLogin.
 */
class VerifyCallback extends ResponseCallback<LoginResponse>{
    final AbstractLoginFragment fragment;
    final String mobile;
    final Activity activity;

    VerifyCallback(AbstractLoginFragment fragment, Activity hostActivity, Activity activity, String mobile) {
        super(hostActivity);
        this.fragment = fragment;
        this.activity = activity;
        this.mobile = mobile;
    }

    @Override
    protected String handleVerify(final LoginResponse response) {
        return com.obbedex.services.login.LoginManager.openVerifyWebView(activity,
                null, response);
    }


    @Override
    public void onFinish(final LoginResponse response) {
        // A null response returns without telling the fragment.
        if(response==null){
            return;
        }
        int code = response.getCode();
        // Need-set-password and need-second-verify replies skip the default handling and reach
        // onVerifyResult on the main thread through VerifyFinishRunnable; other codes take the
        // default path.
        if (code != API_NEED_SET_PASSWORD && code != API_NEED_SECOND_VERIFY) {
            super.onFinish(response);
        } else {
            MumuApiClient.runOnMainThread(new VerifyFinishRunnable(this,response));
        }
    }

    @Override
    public void onSuccess(LoginResponse data) {
        MuMuPrefs.saveEntryUrl(data);

        // User info is built before the fragment is told, so onVerifyResult already sees it.
        com.obbedex.services.login.LoginManager.buildUserInfo(activity,mobile, data);

        fragment.onVerifyResult(data, mobile, -1, null);
    }

    @Override
    public void onError(int code, String msg) {
        fragment.onVerifyResult(null, mobile, code, msg);
    }
}
