/*
 * Shows the account ID assigned after sign-up and lets the user copy it or log straight in with
 * the LoginResponse carried in the fragment arguments. onCreateView inflates and caches the layout
 * once, reading login_envelope, user_id and bind_type from the arguments. The one-key login button
 * passes that response to verifyAndLogin, which runs a ResponseCallback's onFinish on a new
 * thread. The title-bar back button and the system back button both go through goBackToSignIn,
 * which unwinds the back stack past the sign-up screen to SignInUpFragment.
 */
package com.obbedex.services.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.LoginSession;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.GameEventReporter;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class UserIdFragment extends BaseFragment implements FragmentBackHandler {
    protected View rootView;
    /**
     * -1 means no bind_type was supplied; the value 4 makes login success and failure also emit
     * the wechat-specific events.
     */
    private int bindType = -1;

    private MuMuLoadingButton oneKeyLoginButton;

    /**
     * Feeds an already received LoginResponse into a fresh ResponseCallback by calling onFinish
     * directly on a background thread, rather than making a request. handleVerify passes the bound
     * mobile, or an empty string when there is no logged-in account or it has no bound mobile, to
     * LoginManager.openVerifyWebView and returns its result.
     */
    private void verifyAndLogin(final LoginResponse entity) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                new ResponseCallback<LoginResponse>(mAc) {

                    @Override
                    protected String handleVerify(LoginResponse entity) {
                        LoginSession loginAccount = UserManager.getInstance().getLoginAccount();
                        String mobile = loginAccount != null && loginAccount.isBindMobile() ? loginAccount.getMobile() : "";
                        return LoginManager.openVerifyWebView(UserIdFragment.this.getActivity(), mobile, entity);
                    }

                    @Override
                    public void onSuccess(LoginResponse entity) {
                        // Looks up the mobile the same way as handleVerify, saves the entry URL,
                        // records the login signal and hands the result to
                        // LoginManager.dispatchLoginResult with the host activity.
                        LoginSession loginAccount = UserManager.getInstance().getLoginAccount();
                        String mobile = loginAccount != null && loginAccount.isBindMobile() ? loginAccount.getMobile() : "";

                        MuMuPrefs.saveEntryUrl(entity);
                        //统计登录成功信号
                        GameEventReporter.reportAccountLogin(entity.gameUid, "login_success_sign");
                        if (bindType == 4) {
                            GameEventReporter.trackEvent("login_wechat_success");
                        }
                        LoginManager.dispatchLoginResult(UserIdFragment.this.mAc, mobile, entity);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failure emits the wechat failure event only for bindType 4, then shows
                        // the server message.
                        if (bindType == 4) {
                            GameEventReporter.trackEvent("login_wechat_fail");
                        }
                        ToastUtil.show(UserIdFragment.this.getActivity(), message);
                    }
                }.onFinish(entity);
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = null;
        LoginResponse entity = null;
        // entity stays null and uid 0 when there are no arguments; then the ID text keeps its
        // layout content, copy gets no listener and the login button does nothing.
        int uid = 0;

        if (rootView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_user_id"), container, false);

            rootView = convertView;
            TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
            titleBarView.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBackToSignIn();
                }
            }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_sign_up_success")));

            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivityDelegate baseActivityAPI = UserIdFragment.this.getBaseActivityApi();
                    if(baseActivityAPI != null) {
                        baseActivityAPI.cancelLogin(UserIdFragment.this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_cancel")), mAc);
                    }
                    mAc.finish();
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) titleBarView.hideCloseButton();
            TextView userIdTextView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_user_id"));

            Bundle bundle = getArguments();
            if (bundle != null) {
                entity = (LoginResponse) bundle.getSerializable("login_envelope");
                // getInt falls back to 0 for a missing user_id, while bind_type falls back to -1.
                uid = bundle.getInt("user_id");
                bindType = bundle.getInt("bind_type", -1);
            }

            if (entity != null) {
                // The ID shown comes from the uid argument, not from the response; e.g. uid 123456
                // shows the localized prefix followed by "123456", and that same string is copied
                // to the clipboard under the label "ID".
                final String userIdText = Integer.toString(uid);
                userIdTextView.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_id_is")) + userIdText);
                rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_copy_view")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) mAc.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("ID", userIdText));
                        ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_copy_user_id_success"));
                    }
                });
            }

            oneKeyLoginButton = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
            oneKeyLoginButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_one_key_login"));

            // Copied into a final local so the click listener can capture it; it is fixed at first
            // creation, because later calls reuse the cached view and never re-read the arguments.
            final LoginResponse loginEnvelope = entity;
            oneKeyLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginEnvelope != null) {
                        verifyAndLogin(loginEnvelope);
                    }
                }
            });
        } else {
            // Reuse path: detach the cached view from its old parent so it can be returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Pops the sign-up screen and everything above it, then pops back to SignInUpFragment; without
     * a delegate nothing happens.
     */
    private void goBackToSignIn() {
        BaseActivityDelegate activityAPI = getBaseActivityApi();
        if (activityAPI != null) {
            activityAPI.popBackStackInclusive("SignUpQuicklyFragment", mAc);
            activityAPI.popBackStackTo("SignInUpFragment", mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        goBackToSignIn();
        return true;
    }
}
