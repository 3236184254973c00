/*
 * Drives a sign-in screen with an SMS-code tab, a password tab and a WeChat entry that pushes its
 * own fragment. onCreateView builds the views once, then picks the starting tab from the
 * arguments, the stored prior session or a shared account. Checking a radio runs
 * onSubtitleChecked, which swaps the account field between the values remembered for each tab. The
 * login button goes to loginWithPassword or loginWithSms by the checked radio; both wait for
 * LoginManager.ensureDeviceId before calling the API. SmsLoginListener and SmsLoginCallback call
 * back into showErrorAndResetLoading and showWithholdPasswordTips.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.H5ActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.AnalyticsProxy;
import com.obbedex.services.external.hex.BaseLoginFragment;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.ContextUtils;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.EventBus;
import com.obbedex.services.external.hex.EventHandler;
import com.obbedex.services.external.hex.AnalyticsReporter;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.LoginSession;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SetPasswordFragment;
import com.obbedex.services.external.hex.ShareLoginFragment;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.GameEventReporter;
import com.obbedex.services.external.hex.TextAlphaUtil;
import com.obbedex.services.external.hex.TextSource;
import com.obbedex.services.external.hex.TrackerFacade;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolCheckBoxView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;
import com.obbedex.services.view.webview.WebViewLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses and most navigation go through the activity delegate from getBaseActivityApi; when
 * it is null, those actions do nothing.
 */
public class SignInFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Kept across onCreateView calls, so the hierarchy, its listeners and the typed field contents
     * are built once and reused.
     */
    protected View rootView;
    private EditText accountInput;
    private EditText secondInput;
    private RadioButton phoneRadio;
    private RadioButton passwordRadio;
    private TextView wechatTab;
    private MuMuCaptchaButton captchaButton;
    private MuMuLoadingButton loginButton;
    private TextView signUpQuicklyView;
    private TextView forgetPasswordView;
    private TextView shareLoginView;
    private ProtocolCheckBoxView protocolCheckBox;
    private View dividerView;
    private MuMuEditTextLayout accountLayout;
    private MuMuEditTextLayout captchaLayout;
    /**
     * Account text remembered for the phone tab. switchToPasswordMode saves it on leaving that
     * tab, and switchToSmsMode restores it. It is seeded from prefer_mobile or from a prior SMS
     * session's mobile.
     */
    private String preferredMobile;
    /**
     * Account text remembered for the password tab. switchToSmsMode saves it on leaving that tab.
     * It is seeded from prefer_id, from a prior password session's uid or from sharedAccount.
     */
    private String preferredAccount;
    /**
     * From the default_account argument, true when absent; false stops the prior stored session
     * from prefilling either tab.
     */
    private boolean useDefaultAccount = true;
    /**
     * From extra_shared_page_account; when non-empty it is applied last, so it overrides every
     * other source and forces the password tab.
     */
    private String sharedAccount;

    /**
     * The from argument, 0 when absent. A value of 2 makes back and the share-login link call
     * handleBack, instead of cancelling the login or opening share login.
     */
    private int sourceFrom;

    /**
     * One-shot flags. On the first switch into a tab that has no remembered value, the field falls
     * back to prefer_mobile or prefer_id. Later switches with nothing remembered clear the field.
     */
    private boolean mobileFilled = true;
    private boolean accountFilled = true;
    /**
     * Returned to every debounced click listener through getLastClickTime.
     */
    private long lastClickTime;

    /**
     * Builds a session from a login response and marks it as logged in, prior and signed in with
     * password. It stores the session as both a saved account and the prior account, so the next
     * onCreateView opens the password tab with its uid. The account argument becomes the session's
     * mobile; the password flow passes an empty string. It also dispatches the game uid and matrix
     * token to the tracker and reports the uid to analytics.
     */
    public static LoginSession saveLoginSession(Activity activity, String account, LoginResponse res) {
        LoginSession session = new LoginSession();
        session.setGameToken(res.gameToken);
        session.setGameUid(res.gameUid);
        session.setToken(res.userToken);
        session.setPlatformToken(res.platformToken);
        session.setUsername(res.nickName);
        session.setUid(res.uid);
        session.setMobile(account);
        session.setRegister(res.register);
        session.setBindMobile(res.bindMobile);
        session.setSetPsw(res.setPsw);
        session.setBindWechat(res.isBindWechat);
        session.setPriorLogin(true);
        session.setLogin(true);
        session.setLastSignInWithPassword(true);
        session.matrixToken = res.matrixToken;
        UserManager.getInstance().saveAccount(session);
        UserManager.getInstance().setPriorAccount(session);
        TrackerFacade.getInstance().dispatch(activity, res.gameUid, res.matrixToken);
        AnalyticsProxy.getInstance().onEvent(String.valueOf(res.uid));
        return session;
    }

    /**
     * Shows the tip only for a response that registered a new user who has not set a password;
     * null and all other responses return at once. The toast is posted through runOnUiThread, so
     * callers on any thread can use it.
     */
    void showWithholdPasswordTips(final LoginResponse res) {
        if (res == null || !res.register || res.setPsw)
            return;

        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_login_bind_withhold_psw_tips"));
            }
        });
    }

    /**
     * Used for links tapped in the protocol text: logs the URL, then opens it in the H5 activity.
     */
    private void openLink(String url) {
        ErrorLogger.log(url);
        H5ActivityDelegate.launchUrl(getActivity(), url);
    }

    /**
     * Runs on every radio change, including the setChecked at the end of onCreateView. It undims
     * each radio that is not checked, switches the field contents, dims the checked radio and
     * sends LoginPageView with page_type 1 for phone or 2 for password. The second input's right
     * padding becomes the captcha-width dimen on the phone tab and mumu_sdk_dp_50 on the password
     * tab.
     */
    private void onSubtitleChecked(int checkedId) {
        if (checkedId != phoneRadio.getId()) {
            TextAlphaUtil.undim(phoneRadio);
        }
        if (checkedId != passwordRadio.getId()) {
            TextAlphaUtil.undim(passwordRadio);
        }
        // Starting from the current padding means an id matching neither radio leaves the padding
        // unchanged.
        int paddingRight = secondInput.getPaddingRight();
        if (checkedId == phoneRadio.getId()) {
            paddingRight = (int) getResources().getDimension(ResourceHelper.getResourceId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
            switchToSmsMode();
            TextAlphaUtil.dim(phoneRadio);
            try {
                JSONObject json = new JSONObject();
                json.put("page_type", 1);
                AnalyticsProxy.getInstance().onEventWithData("LoginPageView", json);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        } else if (checkedId == passwordRadio.getId()) {
            paddingRight = (int) getResources().getDimension(ResourceHelper.getResourceId("dimen", "mumu_sdk_dp_50"));
            switchToPasswordMode();
            TextAlphaUtil.dim(passwordRadio);
            try {
                JSONObject json = new JSONObject();
                json.put("page_type", 2);
                AnalyticsProxy.getInstance().onEventWithData("LoginPageView", json);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
        // Calls setPadding only when the value changed, which avoids a needless relayout.
        if (paddingRight != secondInput.getPaddingRight()) {
            secondInput.setPadding(secondInput.getPaddingLeft(),
                    secondInput.getPaddingTop(), paddingRight,
                    secondInput.getPaddingBottom());
        }
    }

    /**
     * Shared failure path for both login flows and the SMS helper classes. It ends the loading
     * state that the login methods started.
     */
    void showErrorAndResetLoading(String msg) {
        ToastUtil.show(msg);
        loginButton.stopLoading();
    }

    /**
     * A missing checkbox view counts as not agreed, so every gated action shows the protocol
     * toast.
     */
    private boolean isProtocolChecked() {
        return protocolCheckBox != null && protocolCheckBox.isAgreed();
    }

    /**
     * Opened from the forget-password link. It pushes SetPasswordFragment with forget true,
     * identify_type 0, theme 2 and the change-bind-phone title, under the tag
     * SetPasswordWithSmsCodeFragment.
     */
    private void goToChangeBindPhone() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("forget", true);
        bundle.putInt("identify_type", 0);
        bundle.putInt("theme", 2);
        bundle.putInt("title", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_bind_phone"));

        SetPasswordFragment fragment = new SetPasswordFragment();
        fragment.setArguments(bundle);

        BaseActivityDelegate baseActivityDelegate = getBaseActivityApi();
        if (baseActivityDelegate != null) {
            baseActivityDelegate.pushFragment(fragment, true, "SetPasswordWithSmsCodeFragment", mAc);
        }
    }

    /**
     * Enables the button only when both fields hold text. It runs from both text watchers and once
     * at the end of onCreateView. The login methods still check each field and show a toast naming
     * the empty one.
     */
    private void updateLoginButtonState() {
        loginButton.setEnabled(!TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(secondInput.getText()));
    }

    /**
     * Reached from the share-login link when sourceFrom is not 2. It passes 1 under
     * BaseLoginFragment.fromKey.
     */
    private void goToShareLogin() {
        Bundle bundle = new Bundle();
        bundle.putInt(BaseLoginFragment.fromKey, 1);

        ShareLoginFragment shareLoginFragment = new ShareLoginFragment();
        shareLoginFragment.setArguments(bundle);

        BaseActivityDelegate baseActivityDelegate = getBaseActivityApi();
        if (baseActivityDelegate != null) {
            baseActivityDelegate.pushFragment(shareLoginFragment, true, "ShareLoginFragment", mAc);
        }
    }

    /**
     * The click is tracked before the protocol check, so refused attempts are counted too. Once
     * agreed, it clears the second input and pushes WechatLoginFragment with from 1, under the tag
     * WechatQrcodeFragment.
     */
    private void onWechatLoginClick() {
        GameEventReporter.trackEvent("login_wechat_click");
        if (!isProtocolChecked()) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_protocol_toast")));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        WechatLoginFragment fragment = new WechatLoginFragment();
        fragment.setArguments(bundle);
        secondInput.setText("");

        BaseActivityDelegate baseActivityDelegate = getBaseActivityApi();
        if (baseActivityDelegate != null) {
            baseActivityDelegate.pushFragment(fragment, true, "WechatQrcodeFragment", mAc);
        }
    }

    /**
     * Checks the account, then the password, then protocol agreement, and shows the toast for the
     * first check that fails. It then starts the button's loading state. The API call waits for
     * ensureDeviceId, and the request is dropped if the fragment has no activity by then.
     */
    private void loginWithPassword() {
        final String account = this.accountInput.getText().toString();
        final String password = this.secondInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_account_null")));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_password_null")));
            return;
        }
        if (!isProtocolChecked()) {
            ToastUtil.show(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_protocol_toast")));
            return;
        }
        this.loginButton.startLoading();
        // Only the password's length is reported, never its text.
        AnalyticsReporter.reportPasswordInput("密码登录", password.length());
        LoginManager.ensureDeviceId(this.getActivity(), new LoginManager.DeviceCallback() {
            @Override
            public void onDeviceReady(String deviceId) {
                // getActivity() returns null once the fragment is detached, and the device
                // callback can arrive after that.
                if (SignInFragment.this.getActivity() == null) {
                    return;
                }

                MumuApiClient.getInstance().loginByPassword(account, password, new ResponseCallback<LoginResponse>(SignInFragment.this.getActivity()) {
                    @Override
                    public String handleVerify(LoginResponse data) {
                        // Builds the verification URL from the response URL and ticket, then
                        // returns what WebViewLoader.load returns. When the step cannot be
                        // cancelled and a user token is already present, the session is saved
                        // before the page opens.
                        String url = MumuApiClient.getInstance().getTicketUrl(data.getUrl(), data.ticket);
                        if (!data.cancelable && !TextUtils.isEmpty(data.userToken)) {
                            saveLoginSession(SignInFragment.this.getActivity(), "", data);
                        }
                        return WebViewLoader.load(SignInFragment.this.getActivity(), url, data.cancelable);
                    }

                    @Override
                    public void onSuccess(LoginResponse res) {
                        // Saves the entry URL and stores the session with an empty account, then
                        // reports a password login. Without a delegate the session is still
                        // stored, but the result is not handed on.
                        MuMuPrefs.saveEntryUrl(res);
                        LoginSession session = saveLoginSession(SignInFragment.this.getActivity(), "", res);
                        GameEventReporter.reportAccountLogin(res.gameUid, "login_success_pwd");
                        BaseActivityDelegate baseActivityDelegate = SignInFragment.this.getBaseActivityApi();
                        if (baseActivityDelegate != null) {
                            // Hands the session, converted with code 101, to the delegate as the
                            // login result.
                            baseActivityDelegate.notifyLoginSuccess(session.convert(101), SignInFragment.this.mAc);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Shows the server message and ends the loading state so the button can be
                        // pressed again.
                        SignInFragment.this.showErrorAndResetLoading(msg);
                    }
                });
            }

            @Override
            public void onDeviceError(int code, String error) {
                SignInFragment.this.showErrorAndResetLoading(error);
            }
        });
    }

    /**
     * Runs when the password tab is entered. It saves the field as preferredMobile, then fills it
     * from preferredAccount, else from prefer_id on the first switch only, else clears it.
     * Example: preferredAccount "42" puts "42" in the field; with it empty and prefer_id 1001, the
     * first switch writes "1001" and later ones write "". The password is always cleared, so a
     * captcha never carries over as a password.
     */
    private void switchToPasswordMode() {
        final Editable accountEd = this.accountInput.getText();
        if (accountEd != null) {
            this.preferredMobile = accountEd.toString();
        }
        if (!TextUtils.isEmpty(this.preferredAccount)) {
            this.accountInput.setText(this.preferredAccount);
        } else if (this.accountFilled) {
            this.accountFilled = false;
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                int preferId = bundle.getInt("prefer_id");
                if (preferId != 0) {
                    // Bundle.getInt returns 0 for a missing key, so 0 is treated as no id.
                    this.accountInput.setText("" + preferId);
                } else {
                    this.accountInput.setText("");
                }
            } else {
                this.accountInput.setText("");
            }
        } else {
            this.accountInput.setText("");
        }
        this.accountInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_input_mobile_or_id"));
        this.secondInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_password_hint"));
        this.secondInput.setText("");
        this.accountLayout.applyAccountStyle();
        this.captchaLayout.applyPasswordStyle();
        // The captcha button belongs to the second field's layout; the password tab hides it and
        // shows the forget-password link and its divider.
        this.captchaButton.setVisibility(View.GONE);
        this.dividerView.setVisibility(View.VISIBLE);
        this.forgetPasswordView.setVisibility(View.VISIBLE);
    }

    /**
     * Follows the same order of checks as loginWithPassword, with the captcha in place of the
     * password. SmsLoginListener then sends the mobile login once ensureDeviceId reports a device
     * id.
     */
    private void loginWithSms() {
        final String account = this.accountInput.getText().toString();
        final String captcha = this.secondInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_account_null")));
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.show(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_captcha_null")));
            return;
        }
        if (!isProtocolChecked()) {
            ToastUtil.show(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_protocol_toast")));
            return;
        }
        this.loginButton.startLoading();
        LoginManager.ensureDeviceId(this.getActivity(), new SmsLoginListener(this, account, captcha));
    }

    /**
     * Mirror of switchToPasswordMode. It saves the field as preferredAccount, then fills it from
     * preferredMobile, else from prefer_mobile on the first switch only, else clears it. The phone
     * style is applied before the field is read.
     */
    private void switchToSmsMode() {
        this.accountLayout.applyPhoneStyle();
        final Editable accountEd = this.accountInput.getText();
        if (accountEd != null) {
            this.preferredAccount = accountEd.toString();
        }
        if (!TextUtils.isEmpty(this.preferredMobile)) {
            this.accountInput.setText(this.preferredMobile);
        } else if (this.mobileFilled) {
            this.mobileFilled = false;
            final Bundle bundle = this.getArguments();
            if (bundle != null) {
                final String defaultMobile = bundle.getString("prefer_mobile");
                if (!TextUtils.isEmpty(defaultMobile)) {
                    this.accountInput.setText(defaultMobile);
                } else {
                    this.accountInput.setText("");
                }
            } else {
                this.accountInput.setText("");
            }
        } else {
            this.accountInput.setText("");
        }
        this.accountInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_phone"));
        this.secondInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint"));
        this.secondInput.setText("");
        this.captchaLayout.applyCaptchaStyle();
        this.dividerView.setVisibility(View.GONE);
        this.forgetPasswordView.setVisibility(View.GONE);
    }

    /**
     * Always returns true, so the back press is consumed even when no delegate exists. Source 2
     * goes back through the delegate; every other source cancels the login with the cancel
     * message.
     */
    @Override
    public boolean onBackPressed() {
        BaseActivityDelegate baseActivityDelegate = getBaseActivityApi();
        if (baseActivityDelegate != null) {
            if (sourceFrom == 2) {
                baseActivityDelegate.handleBack(mAc);
            } else {
                baseActivityDelegate.cancelLogin(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_cancel")), mAc);
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every onCreateView, including when the cached rootView is reused.
        this.lastClickTime = SystemClock.elapsedRealtime();

        // Everything in this branch runs once per fragment instance. A re-created view reuses
        // rootView with its listeners and field state.
        if (rootView == null) {
            rootView = LayoutInflater.from(this.getContext()).inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_sign_in_up"), container, false);
            TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
            titleBarView.showCloseButton();
            // Cancels the login through the delegate when there is one, then finishes the activity
            // in either case.
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivityDelegate baseActivityDelegate = getBaseActivityApi();
                    if (baseActivityDelegate != null)
                        baseActivityDelegate.cancelLogin(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_cancel")), mAc);
                    mAc.finish();
                }
            });

            // The listener is attached first and the button hidden afterwards, so the flag only
            // changes visibility.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView.hideCloseButton();
            }

            final RadioGroup subtitleGroup = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_group"));
            // Registered before the radios are checked below, so the first setChecked already runs
            // onSubtitleChecked and fills the fields.
            subtitleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onSubtitleChecked(checkedId);
                }
            });
            this.phoneRadio = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_1"));
            phoneRadio.setText(ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_with_phone"));
            this.passwordRadio = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_2"));
            passwordRadio.setText(ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_with_password"));
            // Wired with its own click listener to open WeChat login; onSubtitleChecked acts only
            // on the phone and password radios.
            this.wechatTab = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_3"));
            wechatTab.setText(ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_with_wechat"));
            wechatTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onWechatLoginClick();
                }
            });
            this.protocolCheckBox = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_protocol_view"));

            this.accountLayout = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
            // Both input layouts, both edit texts and the login button get the same scaled
            // INPUT_HEIGHT.
            ViewGroup.LayoutParams params = accountLayout.getLayoutParams();
            params.height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            accountLayout.setLayoutParams(params);
            this.captchaLayout = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
            params = captchaLayout.getLayoutParams();
            params.height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            captchaLayout.setLayoutParams(params);
            this.accountInput = accountLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
            params = accountInput.getLayoutParams();
            params.height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            int padding = (int) getResources().getDimension(ResourceHelper.getResourceId("dimen", "mumu_sdk_item_margin_small"));
            accountInput.setLayoutParams(params);
            // The top and bottom padding use the small item margin; left and right keep their
            // layout values.
            accountInput.setPadding(accountInput.getPaddingLeft(), padding, accountInput.getPaddingRight(), padding);
            accountInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtils.getScaledDimension(getContext(), ContextUtils.TEXT_SIZE, false));
            accountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButtonState();

                }
            });
            this.secondInput = captchaLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
            params = secondInput.getLayoutParams();
            params.height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            secondInput.setLayoutParams(params);
            // Starts with captcha-width right padding; onSubtitleChecked then resizes it for the
            // tab.
            int paddingRight = (int) getResources().getDimension(ResourceHelper.getResourceId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
            secondInput.setPadding(secondInput.getPaddingLeft(), padding, paddingRight, padding);
            secondInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtils.getScaledDimension(getContext(), ContextUtils.TEXT_SIZE, false));
            secondInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButtonState();
                }
            });
            // The account layout carries its own SMS button from the shared input layout. It is
            // sized like the other one and then hidden, so only the button in the second field is
            // used.
            final MuMuCaptchaButton captchaButton1 = accountLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
            params = captchaButton1.getLayoutParams();
            params.width = ContextUtils.getScaledDimension(getContext(), ContextUtils.SMS_BUTTON_WIDTH, false);
            captchaButton1.setLayoutParams(params);
            captchaButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtils.getScaledDimension(getContext(), ContextUtils.TEXT_SIZE, false));
            captchaButton1.setVisibility(View.GONE);
            captchaButton = captchaLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
            params = captchaButton.getLayoutParams();
            params.width = ContextUtils.getScaledDimension(getContext(), ContextUtils.SMS_BUTTON_WIDTH, false);
            captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtils.getScaledDimension(getContext(), ContextUtils.TEXT_SIZE, false));
            captchaButton.setLayoutParams(params);
            // Bound to accountInput with the "login" scene and given the protocol checkbox;
            // refreshState sets its starting state.
            captchaButton.bindInput(this.accountInput, "login");
            captchaButton.setProtocolCheckboxListener(this.protocolCheckBox);
            captchaButton.refreshState();

            this.signUpQuicklyView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_sign_option"));
            // Requires protocol agreement, clears the second input and pushes
            // SignUpQuicklyFragment.
            ContextUtils.setDebouncedClickListener(signUpQuicklyView, new ContextUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick() {
                    if (!isProtocolChecked()) {
                        ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_protocol_toast")));
                        return;
                    }
                    secondInput.setText("");
                    GameEventReporter.trackEvent("sign_quick_clicked");
                    BaseActivityDelegate baseActivityDelegate = getBaseActivityApi();
                    if (baseActivityDelegate != null) {
                        baseActivityDelegate.pushFragment(new SignUpQuicklyFragment(), true, "SignUpQuicklyFragment", mAc);
                    }
                }

                @Override
                public long getLastClickTime() {
                    return lastClickTime;
                }
            });
            this.dividerView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_divider_2"));
            this.forgetPasswordView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_sign_option_2"));
            // Unlike sign-up and login, this link is not gated by protocol agreement.
            ContextUtils.setDebouncedClickListener(this.forgetPasswordView, new ContextUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick() {
                    secondInput.setText("");

                    goToChangeBindPhone();
                }

                @Override
                public long getLastClickTime() {
                    return lastClickTime;
                }
            });
            this.shareLoginView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_sign_jump_to_share_login_page"));
            ContextUtils.setDebouncedClickListener(this.shareLoginView, new ContextUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick() {
                    secondInput.setText("");
                    // From source 2 this link returns to the earlier screen through handleBack,
                    // instead of pushing a new share-login page.
                    if (sourceFrom == 2) {
                        BaseActivityDelegate baseActivityDelegate = getBaseActivityApi();
                        if (baseActivityDelegate != null) {
                            baseActivityDelegate.handleBack(mAc);
                        }
                    } else {
                        goToShareLogin();
                    }
                }

                @Override
                public long getLastClickTime() {
                    return lastClickTime;
                }
            });
            final View inputButtonLayout = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button_layout"));
            inputButtonLayout.setPadding(0, ContextUtils.getScaledDimension(getContext(), ContextUtils.BUTTON_TOP_PADDING, false), 0, 0);
            loginButton = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
            params = loginButton.getLayoutParams();
            params.height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            loginButton.setLayoutParams(params);
            loginButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_login_button"));
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountInput.clearFocus();
                    secondInput.clearFocus();
                    // The action follows the checked radio; if neither radio is checked, the click
                    // does nothing.
                    final int checkedId = subtitleGroup.getCheckedRadioButtonId();
                    if (checkedId == phoneRadio.getId()) {
                        loginWithSms();
                    } else if (checkedId == passwordRadio.getId()) {
                        loginWithPassword();
                    }
                }
            });

            // Password sign-in is the default unless the arguments or a prior SMS login prefer a
            // phone number
            Bundle bundle = getArguments();
            // Set when the arguments already name a mobile or an id; either one blocks the
            // prior-session lookup below.
            boolean invalidMobile = false;
            boolean invalidId = false;
            boolean usePasswordFirst = true;
            if (bundle != null) {
                useDefaultAccount = bundle.getBoolean("default_account", true);
                sourceFrom = bundle.getInt("from", 0);
                preferredMobile = bundle.getString("prefer_mobile");
                sharedAccount = bundle.getString("extra_shared_page_account", "");
                int preferId = bundle.getInt("prefer_id");
                if (preferId != 0) {
                    preferredAccount = "" + preferId;
                }
                if (!TextUtils.isEmpty(preferredMobile)) {
                    invalidMobile = true;
                }
                if (preferId != 0) {
                    invalidId = true;
                }
                // Chooses the phone tab when a mobile was given or no id is known. Example:
                // prefer_id 1001 with no prefer_mobile sets preferredAccount to "1001" and keeps
                // the password tab.
                if (!TextUtils.isEmpty(preferredMobile) || TextUtils.isEmpty(preferredAccount)) {
                    usePasswordFirst = false;
                }
            }
            // Example: with no arguments, a prior password login with uid 42 sets preferredAccount
            // to "42" and opens the password tab. A prior SMS login supplies its mobile and opens
            // the phone tab.
            if (!invalidMobile && !invalidId && useDefaultAccount) {
                // Runs only when the arguments named no mobile and no id and default_account was
                // not false.
                final LoginSession priorLoginSession = UserManager.getInstance().getPriorAccount();
                if (priorLoginSession != null) {
                    if (priorLoginSession.isLastSignInWithPassword()) {
                        preferredAccount = "" + priorLoginSession.getUid();
                        usePasswordFirst = true;
                    } else {
                        preferredMobile = priorLoginSession.getMobile();
                        usePasswordFirst = false;
                    }
                }
            }
            // Applied last, so a shared account overrides both the arguments and the prior
            // session.
            if (!TextUtils.isEmpty(sharedAccount)) {
                preferredAccount = sharedAccount;
                usePasswordFirst = true;
            }
            if (usePasswordFirst) {
                passwordRadio.setChecked(true);
            } else {
                phoneRadio.setChecked(true);
            }

            protocolCheckBox.setProtocolContentClickListener(new ProtocolCheckBoxView.ProtocolContentClickListener() {
                @Override
                public void onProtocolContentClick(String url) {
                    openLink(url);
                }
            });
        } else {
            // A reused rootView can still be attached to its old container. endViewTransition ends
            // any pending removal, and removeView detaches it, because a view can have only one
            // parent.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.endViewTransition(rootView);
                p.removeView(rootView);
            }
        }

        // Both radios' onSubtitleChecked calls rewrote the fields, so the button state is
        // recomputed on every view creation.
        updateLoginButtonState();
        // Unregisters before registering, so each onCreateView leaves a single registration;
        // onDestroy removes it.
        EventBus.DEFAULT.unregister(this);
        EventBus.DEFAULT.register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.DEFAULT.unregister(this);
    }

    @EventHandler("PaTokenInvalid")
    public void onEvent(TextSource event) {
        if (event != null) {
            event.getText();
            throw null;
        }
    }
}
