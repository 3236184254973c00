/*
 * Builds a quick sign-up screen where the user types a password twice and gets back a generated
 * account ID. onCreateView inflates the layout once and caches it in rootView, wiring the
 * title-bar, jump-link and submit handlers; later calls detach the cached view from its old parent
 * and return it again. Both password fields call refreshSubmitState on every edit, so submit is
 * enabled only while both hold text. On click the two entries must match before requestRegister
 * sends the password; on success the returned ticket and uid are handed to a new BindPhoneFragment
 * pushed through entry.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.AnalyticsProxy;
import com.obbedex.services.external.hex.BindPhoneFragment;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.ContextUtils;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.AnalyticsReporter;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpQuicklyFragment extends BaseFragment{
    /**
     * Cached inflated layout, kept across onCreateView calls so the fields, their listeners and
     * any typed text survive when the fragment's view is recreated; only onCreateView assigns it.
     */
    protected View rootView;

    private TextView jumpView;
    private MuMuLoadingButton submitButton;
    private EditText confirmPasswordInput;
    private EditText passwordInput;

    /**
     * Elapsed-realtime timestamp taken on every onCreateView, including reuse of the cached view;
     * the jump link's DebouncedClickListener reads it through getStartTime.
     */
    private long startTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startTime = SystemClock.elapsedRealtime();
        View convertView = null;
        // Only the first creation builds and wires views; on later calls the else branch detaches
        // the cached view so it can be returned again, since a view can have just one parent.
        if (rootView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_sign_up_quickly"), container, false);
            rootView = convertView;

            TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));

            // Back asks the activity delegate to handle navigation, and the string argument sets
            // the title text; with no delegate the tap does nothing.
            titleBarView.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivityDelegate baseActivityAPI = SignUpQuicklyFragment.this.getBaseActivityApi();
                    if(baseActivityAPI != null) {
                        baseActivityAPI.handleBack(mAc);
                    }
                }
            }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_sign_up_quickly")));

            // Close reports a cancelled login with the localized cancel message when a delegate
            // exists, then finishes the host activity either way.
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivityDelegate baseActivityAPI = SignUpQuicklyFragment.this.getBaseActivityApi();
                    if(baseActivityAPI != null) {
                        baseActivityAPI.cancelLogin(SignUpQuicklyFragment.this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_cancel")), mAc);
                    }
                    mAc.finish();
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) titleBarView.hideCloseButton();

            // Both edit layouts and their inner EditTexts get the same scaled INPUT_HEIGHT; the
            // height is changed on the existing LayoutParams and then set back so the view lays
            // out again.
            MuMuEditTextLayout passwordEditLayout = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
            passwordEditLayout.getLayoutParams().height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            passwordEditLayout.setLayoutParams(passwordEditLayout.getLayoutParams());

            MuMuEditTextLayout passwordEditLayout2 = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
            passwordEditLayout2.getLayoutParams().height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            passwordEditLayout2.setLayoutParams(passwordEditLayout2.getLayoutParams());

            // The two layouts use the same inner ids, so each EditText is looked up inside its own
            // layout rather than from rootView; the first is the password, the second the
            // confirmation.
            passwordInput = passwordEditLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
            passwordInput.getLayoutParams().height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            passwordInput.setLayoutParams(passwordInput.getLayoutParams());
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtils.getScaledDimension(getContext(), ContextUtils.TEXT_SIZE, false));
            passwordInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_input_pw"));
            passwordEditLayout.refreshState();
            // Re-evaluates whether submit is enabled on each change to the password text.
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    refreshSubmitState();
                }
            });

            confirmPasswordInput = passwordEditLayout2.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
            confirmPasswordInput.getLayoutParams().height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            confirmPasswordInput.setLayoutParams(confirmPasswordInput.getLayoutParams());
            confirmPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtils.getScaledDimension(getContext(), ContextUtils.TEXT_SIZE, false));
            confirmPasswordInput.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_input_pw_again"));
            passwordEditLayout2.refreshState();
            confirmPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    refreshSubmitState();
                }
            });

            // Each input row includes an SMS captcha button; this screen has no code step, so both
            // are sized and then hidden with GONE, which also removes the space they would take.
            MuMuCaptchaButton captchaButton = passwordEditLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
            captchaButton.getLayoutParams().width = ContextUtils.getScaledDimension(getContext(), ContextUtils.CAPTCHA_BUTTON_WIDTH, false);
            captchaButton.setLayoutParams(captchaButton.getLayoutParams());
            captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtils.getScaledDimension(getContext(), ContextUtils.TEXT_SIZE, false));
            captchaButton.setVisibility(View.GONE);

            MuMuCaptchaButton captchaButton2 = passwordEditLayout2.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
            captchaButton2.getLayoutParams().width = ContextUtils.getScaledDimension(getContext(), ContextUtils.CAPTCHA_BUTTON_WIDTH, false);
            captchaButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtils.getScaledDimension(getContext(), ContextUtils.TEXT_SIZE, false));
            captchaButton2.setLayoutParams(captchaButton2.getLayoutParams());
            captchaButton2.setVisibility(View.GONE);

            jumpView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_sign_jump_to_sign_up_page"));
            // The jump link goes back the same way as the title-bar back button, and is given the
            // startTime captured in onCreateView through getStartTime.
            ContextUtils.setupJumpLink(jumpView, new ContextUtils.DebouncedClickListener() {
                @Override
                public void onJump() {
                    BaseActivityDelegate baseActivityAPI = SignUpQuicklyFragment.this.getBaseActivityApi();
                    if(baseActivityAPI != null) {
                        baseActivityAPI.handleBack(mAc);
                    }
                }

                @Override
                public long getStartTime() {
                    return startTime;
                }
            });

            View inputButtonLayout = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button_layout"));
            inputButtonLayout.setPadding(0, ContextUtils.getScaledDimension(getContext(), ContextUtils.BUTTON_TOP_PADDING, false), 0, 0);

            submitButton = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
            submitButton.getLayoutParams().height = ContextUtils.getScaledDimension(getContext(), ContextUtils.INPUT_HEIGHT, false);
            submitButton.setLayoutParams(submitButton.getLayoutParams());
            submitButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_sign_up_to_generate_id"));
            // Checks run in order: an empty password shows the null-password toast; otherwise any
            // mismatch with the confirmation shows the inconsistent-input toast; only an exact
            // match, e.g. "abc123" in both, reports the password length (6) and calls
            // requestRegister.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String password = passwordInput.getText().toString();
                    String passwordConfirm = confirmPasswordInput.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_password_null")));
                    } else {
                        if (password.equals(passwordConfirm)) {
                            AnalyticsReporter.reportPasswordInput("密码注册", password.length());
                            requestRegister(password);
                        } else {
                            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_inconsistent_password_input")));
                        }
                    }
                }
            });
        } else {
            // endViewTransition before removeView lets a view still held by a running removal
            // transition be detached, so it can be attached to the new container.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Runs on both paths so a reused view's button state matches whatever text the fields
        // still hold.
        refreshSubmitState();
        try {
            // Every display of this screen, fresh or reused, logs a LoginPageView event with
            // page_type 5; a JSON failure is only logged and the view is still returned.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page_type", 5);
            AnalyticsProxy.getInstance().onEventWithData("LoginPageView", jsonObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return rootView;
    }

    /**
     * Puts submit into its loading state and sends the password to the sign-up API; both callbacks
     * stop loading first, so the button leaves that state on error as well as on success.
     */
    private void requestRegister(final String password) {
        submitButton.startLoading();
        MumuApiClient.getInstance()
                .signUpWithPassword(password, new ResponseCallback<LoginResponse>(mAc) {
                    @Override
                    public void onError(int code, String message) {
                        // On failure the server's message is shown and the user stays on this
                        // screen with their input intact.
                        submitButton.stopLoading();
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onSuccess(LoginResponse entity) {
                        submitButton.stopLoading();
                        // Saves the entry URL from the response, then packs theme 1, bind_type 1,
                        // the ticket and the uid into arguments for BindPhoneFragment, which is
                        // pushed under the tag "BindPhoneFragment".
                        MuMuPrefs.saveEntryUrl(entity);
                        String ticket = entity.ticket;
                        Bundle bundle = new Bundle();
                        bundle.putInt("theme", 1);
                        bundle.putInt("bind_type", 1);
                        bundle.putString("ticket", ticket);
                        bundle.putInt("user_id", entity.uid);

                        BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
                        bindPhoneFragment.setArguments(bundle);
                        SignUpQuicklyFragment.this.entry(bindPhoneFragment, true, "BindPhoneFragment");
                        AnalyticsProxy.getInstance().onEvent(String.valueOf(entity.uid));
                    }
                });
    }

    /**
     * Enables submit only when both fields contain text; it does not compare them, that happens on
     * click. It is called from both watchers and at the end of onCreateView, so passwordInput,
     * confirmPasswordInput and submitButton must already be set.
     */
    private void refreshSubmitState() {
        boolean enable = !TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(confirmPasswordInput.getText());
        submitButton.setEnabled(enable);
    }
}
