/*
 * Second step of password login, handling the loginByPassword reply. On success it stores the
 * entry URL, remembers the account, saves the session, reports the login event, notifies the base
 * activity and updates the loading state. On error it calls the fragment's handleFailure, and for
 * a verify reply it opens a web view.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.text.TextUtils;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.login.SignInFragment;
import com.obbedex.services.view.webview.WebViewLoader;

class PasswordLoginResultCallback extends ResponseCallback<LoginResponse> {
    final PasswordLoginCallback parent;

    PasswordLoginResultCallback(PasswordLoginCallback parent, Activity activity) {
        super(activity);
        this.parent = parent;
    }

    @Override
    protected String handleVerify(LoginResponse result) {
        // A null result returns an empty string instead of opening a web view.
        if (result == null) return "";

        MumuApiClient client = MumuApiClient.getInstance();
        String url = client.getTicketUrl(result.getUrl(), result.ticket);
        if (url == null) url = "";
        // A non-cancelable verify that already carries a user token saves the session before the
        // web view opens.
        if (!result.cancelable && !TextUtils.isEmpty(result.userToken)) {
            SignInFragment.saveLoginSession(parent.activity, "", result);
        }
        return WebViewLoader.load(parent.activity, url, result.cancelable);
    }

    @Override
    public void onSuccess(LoginResponse result) {
        // A null result does nothing, so no failure is reported either.
        if (result == null) return;
        MuMuPrefs.saveEntryUrl(result);
        parent.outer.saveRecentAccount(parent.account);
        LoginSession session = SignInFragment.saveLoginSession(parent.activity, "", result);
        GameEventReporter.reportAccountLogin(result.gameUid, "login_success_pwd");

        BaseActivityDelegate baseApi = parent.outer.getBaseActivityApi();
        if (baseApi != null) {
            // The session converted with code 101 is handed to the base activity as the login result.
            baseApi.notifyLoginSuccess(session.convert(101), parent.outer.mAc);
        }
        parent.outer.reportLoadingState(parent.showError);
    }

    @Override
    public void onError(int errcode, String errmsg) {
        parent.outer.handleFailure(errcode, errmsg, parent.showError);
    }
}
