/*
 * Posted with a delay by OtherLoginFragment.onStateChanged. It sends the stored WeChat ticket to
 * loginByWechat only if the fragment still shows the WeChat page and has an activity.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

class WechatAuthRunnable implements Runnable {
    final OtherLoginFragment outer;
    final String token;
    final boolean showError;

    WechatAuthRunnable(OtherLoginFragment outer, String token,boolean showError) {
        this.outer = outer;
        this.token = token;
        this.showError = showError;
    }

    @Override
    public void run() {
        // only continue while the WeChat page is still shown
        if (outer.getPageType() != 3) return;

        // Prefers the fragment's mAc and falls back to getActivity; with neither, the login
        // attempt is dropped.
        Activity activity = outer.mAc;
        if (activity == null) {
            activity = outer.getActivity();
        }
        if (activity == null) return;

        MumuApiClient client = MumuApiClient.getInstance();
        client.loginByWechat(token, new WechatAuthResultCallback(this, activity, activity));
    }
}
