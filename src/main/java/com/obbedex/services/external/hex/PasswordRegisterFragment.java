/*
 * Shows the password sign-up page: one password field, a protocol checkbox, a submit button and a
 * tip line for errors. createView inflates and wires the layout once and keeps it in rootView;
 * onCreateView reattaches that same view on later shows, and onViewCreated resets it each time
 * (text, loading, error, checkbox sync, focus). Submitting needs a non-empty password and a ticked
 * protocol; login then gets the device id, calls the sign-up API and routes every outcome to
 * onLoginResult, which opens the bind-phone page on success or shows the error. The system back
 * key and the title bar back both open the SMS login page.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;
import com.obbedex.services.view.DialogUtils;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtil;

public class PasswordRegisterFragment extends BaseLoginFragment implements FragmentBackHandler {

    /**
     * Built once in createView and kept when the view is recreated, so each view field below also
     * persists; any of them may be null if the layout lacks that id or inflation failed.
     */
    private View rootView = null;
    private TextView registerTipView = null;
    private MuMuEditTextLayout2 inputLayout = null;
    private TextView errorTipView = null;
    private ProtocolCheckBoxView2 protocolView = null;
    private MuMuLoadingButtonLayout2 loginButtonLayout = null;
    private EditText inputEditText = null;
    private MuMuLoadingButton submitButton = null;
    private CheckBox protocolCheckBox = null;

    @Override
    public int getPageType() {
        // Stored as the from value in bundles sent to the next page and passed to reportFailure.
        return 5;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed: instead of popping, the SMS login page is pushed from the left.
        openRecoverPage();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root may still sit in the container from an earlier show; it must be detached,
        // after ending any pending transition on it, or adding it to the new container fails
        // because a view can have only one parent.
        if (rootView != null) {
            final ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                final ViewGroup current = (ViewGroup) parent;
                current.endViewTransition(rootView);
                current.removeView(rootView);
            }
        } else {
            try {
                // Any error while building is logged and rootView stays null, so the next call
                // tries again.
                rootView = createView(inflater, container);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (inputLayout != null) {
            inputLayout.focusInput();
        }

        if (inputEditText != null) {
            // Focus is requested again on a later pass of the message loop, after the view has
            // been attached.
            inputEditText.post(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                }
            });
            // Clearing the text fires the watcher added in createView, which resets the input,
            // hides the error and disables the button.
            inputEditText.setText(null);
            inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return handleImeAction(actionId, event);
                }
            });
        }

        // Stops any spinner left from an earlier show so the button can be used again.
        setButtonLoading(false);

        if (inputLayout != null) {
            inputLayout.setClearEnabled(false);
            inputLayout.reset();
        }

        if (protocolCheckBox != null) {
            final LoginHost loginModule = getLoginModule();
            // A reused view still holds the earlier show's listener: it is dropped so the sync
            // below does not call setLoginEnabled or report a tick.
            protocolCheckBox.setOnCheckedChangeListener(null);
            if (loginModule != null) {
                // Sets the box to match the host's stored consent; with no host it keeps its
                // previous state.
                protocolCheckBox.setChecked(loginModule.isLoginEnabled());
            }
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final LoginHost host = getLoginModule();
                    if (host != null) {
                        host.setLoginEnabled(isChecked);
                    }
                    if (isChecked) {
                        reportPageToast("勾选隐私协议");
                    }
                }
            });
        }

        // Recomputes the button state now that the text is cleared; with empty text the button
        // ends up disabled.
        updateSubmitState();
        reportPageShown();
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        // Without an inflater or container nothing is inflated, and onCreateView then returns
        // null.
        if (inflater == null || container == null) {
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view itself.
        final View root = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_psw_register"), container, false);
        if (root == null) {
            return null;
        }

        final TitleBarView2 titleBar = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        registerTipView = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_register_tip"));
        inputLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        errorTipView = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_error_tip"));
        protocolView = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_protocol_view"));
        loginButtonLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button_layout"));

        if (inputLayout != null) {
            inputEditText = inputLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
        }
        if (loginButtonLayout != null) {
            submitButton = loginButtonLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
        }
        if (protocolView != null) {
            protocolCheckBox = protocolView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_protocol_check_box"));
        }

        applyLayoutMargins();

        ContextUtils.setOnClickCallback(root, new ContextUtils.ClickCallback() {
            @Override
            public void onClick() {
                // Tapping the page outside the field hides the keyboard of whichever text view
                // holds focus.
                final View focused = root.findFocus();
                if (focused instanceof TextView) {
                    ContextUtils.hideKeyboard((TextView) focused);
                }
            }
        });

        if (titleBar != null) {
            titleBar.setTitle(
                    ResourceHelper.getResourceId("string", "mumu_sdk_psw_register"),
                    ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_psw_register"),
                    -1,
                    -1
            );
            titleBar.setOnCloseClick(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    final LoginHost loginModule = getLoginModule();
                    if (loginModule != null) {
                        // The close tap is handled only when a host exists; with none it does
                        // nothing.
                        loginModule.attachActivity(mAc);
                        reportPageToast("关闭按钮");
                    }
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }
            titleBar.setOnBackClick(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    openRecoverPage();
                }
            });
        }

        if (inputEditText != null) {
            inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            inputEditText.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_psw_register_input_hint"));
            // Each edit clears the error state and rechecks the length gate, so the button follows
            // the text as it is typed.
            inputEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (inputLayout != null) {
                        inputLayout.reset();
                    }
                    showError(null);
                    updateSubmitState();
                }
            });
        }

        if (submitButton != null) {
            submitButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_sign_up_to_generate_id"));
            ContextUtils.setOnClickCallback(submitButton, new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    // The click is reported even when submit stops early on an empty field or an
                    // unticked protocol.
                    submit();
                    reportPageToast("注册并生成ID");
                }
            });
        }

        updateSubmitState();
        return root;
    }

    /**
     * Every request outcome ends here, so the spinner is stopped first whatever the result. A
     * non-null response means success; otherwise errorCode and errorMessage come from the API or
     * the device step, and cancelled is passed through unchanged from login.
     */
    private void onLoginResult(LoginResponse response, int errorCode, String errorMessage, boolean cancelled) {
        setButtonLoading(false);
        final int pageType = getPageType();

        if (response != null) {
            MuMuPrefs.saveEntryUrl(response);
            final String ticket = response.ticket;
            final Bundle bundle = new Bundle();
            // The same page type goes under both keys, so the bind-phone page sees this page as
            // both its origin and its login source.
            bundle.putInt(fromKey, pageType);
            bundle.putInt(loginFromKey, pageType);
            bundle.putString("ticket", ticket);
            bundle.putInt("user_id", response.uid);

            final Fragment nextFragment = new LoginBindPhoneFragment();
            nextFragment.setArguments(bundle);
            final BaseActivityDelegate activityDelegate = getBaseActivityApi();
            if (activityDelegate != null) {
                activityDelegate.pushFragment(nextFragment, mAc);
            }

            // The new user's uid, as text, is sent as the event.
            AnalyticsProxy.getInstance().onEvent(response.uid + "");
            return;
        }

        // A null or empty message leaves the error tip as it is, but the failure is still
        // reported.
        showError(errorMessage);
        reportFailure(pageType, errorCode, errorMessage, cancelled);
    }

    private boolean handleImeAction(int actionId, KeyEvent event) {
        // Without the button there is nothing to trigger, so the action is left to the editor.
        if (submitButton == null) {
            return false;
        }
        try {
            // The keyboard's Done comes without a key event; a hardware Enter comes with one.
            final int keyCode = event != null ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;
            // Skipped while a request is loading, so a repeated Enter cannot start a second
            // sign-up, and while the button is disabled (the 6–32 length gate), since performClick
            // does not check that.
            if ((actionId == EditorInfo.IME_ACTION_DONE
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                    && !submitButton.isLoading() && submitButton.isEnabled()) {
                // performClick runs the same handler as a tap, including the click report.
                submitButton.performClick();
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        // Returning false lets the editor handle any other action or key.
        return false;
    }

    private void login(final String password, final boolean cancelled) {
        // mAc is preferred and getActivity is the fallback; with neither, no request starts and
        // the button is not put into loading.
        Activity activity = mAc;
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null) {
            return;
        }

        // Loading starts before the device step, so handleImeAction ignores Done and Enter until a
        // result arrives.
        setButtonLoading(true);
        final MumuApiClient apiClient = MumuApiClient.getInstance();
        final Activity host = activity;
        // As on the other login pages, the device is reported first: requests need its id.
        LoginManager.ensureDeviceId(activity, new LoginManager.DeviceCallback() {
            @Override
            public void onDeviceReady(String deviceId) {
                // The deviceId value is not used here; only the password goes to the sign-up call.
                apiClient.signUpWithPassword(password, new ResponseCallback<LoginResponse>(host) {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        onLoginResult(response, -1, null, cancelled);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        onLoginResult(null, errorCode, errorMessage, cancelled);
                    }
                });
            }

            @Override
            public void onDeviceError(int errorCode, String errorMessage) {
                // A device failure is handled the same way as a sign-up failure.
                onLoginResult(null, errorCode, errorMessage, cancelled);
            }
        });
    }

    private void setButtonLoading(boolean loading) {
        if (submitButton == null) {
            return;
        }
        // Errors from the loading widget are logged and dropped so a result callback does not
        // throw.
        try {
            if (loading) {
                submitButton.startLoading();
            } else {
                submitButton.stopLoading();
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    private void showError(String errorMessage) {
        if (errorTipView == null || inputEditText == null) {
            return;
        }

        // Whether an error is showing is judged by the tip's text, not its visibility. Example: an
        // empty tip and "Too short" shows it; showing "A" and then calling with "B" returns early
        // and keeps "A"; showing "A" and then calling with null hides it and restores the normal
        // background.
        final int currentLength = errorTipView.getText() != null ? errorTipView.getText().length() : 0;
        final boolean wasShowing = currentLength > 0;
        final boolean isShowing = !TextUtils.isEmpty(errorMessage);
        if (wasShowing == isShowing) {
            return;
        }

        ContextUtils.setViewVisibility(errorTipView, isShowing ? View.VISIBLE : View.GONE);
        errorTipView.setText(errorMessage);
        // The field background changes along with the tip: the error drawable while it shows, the
        // normal one once it hides.
        inputEditText.setBackgroundResource(ResourceHelper.getResourceId(
                "drawable",
                isShowing ? "mumu_sdk_input_bg_error" : "mumu_sdk_input_background"
        ));
    }

    /**
     * The SMS page receives only this page's type and is pushed with the from-left transition.
     */
    private void openRecoverPage() {
        final Bundle bundle = new Bundle();
        final int pageType = getPageType();
        bundle.putInt(fromKey, pageType);
        final Fragment nextFragment = new SmsLoginFragment();
        nextFragment.setArguments(bundle);
        final BaseActivityDelegate activityDelegate = getBaseActivityApi();
        if (activityDelegate != null) {
            activityDelegate.pushFragmentFromLeft(nextFragment, mAc);
        }
    }

    private void clearError() {
        if (errorTipView == null) {
            return;
        }
        // Unlike showError, this checks visibility; it runs from updateSubmitState, so any edit
        // also clears a shown error.
        if (errorTipView.getVisibility() == View.VISIBLE) {
            ContextUtils.setViewVisibility(errorTipView, View.GONE);
            errorTipView.setText(null);
            inputEditText.setBackgroundResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_input_background"));
        }
    }

    private void applyLayoutMargins() {
        // All sizes are design units scaled to pixels by UiScale; the input, the protocol row and
        // the button share the 340 width.
        final int errorTipTopMargin = UiScale.scaleToPixels(4);
        final int buttonTopMargin = UiScale.scaleToPixels(16);
        final int inputTopMargin = UiScale.scaleToPixels(20);
        final int errorTipHeight = UiScale.scaleToPixels(22);
        final int registerTipHeight = UiScale.scaleToPixels(24);
        final int protocolHeight = UiScale.scaleToPixels(34);
        final int inputHeight = UiScale.scaleToPixels(36);
        final int registerTipTopMargin = UiScale.scaleToPixels(44);
        final int protocolTopMargin = UiScale.scaleToPixels(54);
        final int layoutWidth = UiScale.scaleToPixels(340);

        if (registerTipView != null) {
            // The margin is set only when the params support margins; the min height and text size
            // apply either way.
            ViewGroup.LayoutParams params = registerTipView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.topMargin = registerTipTopMargin;
                registerTipView.setLayoutParams(margins);
            }
            registerTipView.setMinHeight(registerTipHeight);
            UiScale.setScaledTextSize(registerTipView, 16);
        }

        if (inputLayout != null) {
            // The returned params get the top margin and are set back on the view.
            ViewGroup.LayoutParams params = ContextUtils.applyLayoutParams(inputLayout, layoutWidth, inputHeight);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.topMargin = inputTopMargin;
                inputLayout.setLayoutParams(margins);
            }
        }

        if (errorTipView != null) {
            ViewGroup.LayoutParams params = errorTipView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.topMargin = errorTipTopMargin;
                errorTipView.setLayoutParams(margins);
            }
            errorTipView.setMinHeight(errorTipHeight);
            UiScale.setScaledTextSize(errorTipView, 14);
        }

        if (protocolView != null) {
            ViewGroup.LayoutParams params = ContextUtils.applyLayoutParams(protocolView, layoutWidth, protocolHeight);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.topMargin = protocolTopMargin;
                protocolView.setLayoutParams(margins);
            }
        }

        if (loginButtonLayout != null) {
            ViewGroup.LayoutParams params = ContextUtils.applyLayoutParams(loginButtonLayout, layoutWidth, inputHeight);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.topMargin = buttonTopMargin;
                loginButtonLayout.setLayoutParams(margins);
            }
        }
    }

    private boolean isProtocolChecked() {
        // A missing checkbox counts as unticked, so submit then asks through the dialog.
        return protocolCheckBox != null && protocolCheckBox.isChecked();
    }

    private void submit() {
        if (inputEditText == null) {
            return;
        }

        final Editable editable = inputEditText.getText();
        if (editable == null) {
            return;
        }

        final String password = editable.toString();
        // An empty field shows a toast and starts nothing.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_password_null")));
            return;
        }

        // Sign-up waits for consent: on confirm the box is ticked and sign-up runs with cancelled
        // set to true.
        if (!isProtocolChecked()) {
            // Ask the user to accept the protocol before signing up
            DialogUtils.showDialog(getContext(), getLoginModule(), new DialogUtils.DialogAction() {
                @Override
                public void onConfirm() {
                    checkProtocol();
                    login(password, true);
                }
            });
            return;
        }

        // Protocol already ticked: sign up at once with cancelled set to false.
        login(password, false);
    }

    private void updateSubmitState() {
        // Any shown error is hidden before the length check.
        clearError();
        if (inputEditText == null || submitButton == null) {
            return;
        }
        final int length = inputEditText.getText() != null ? inputEditText.getText().length() : 0;
        // Bounds are inclusive: 5 characters disables the button, 6 and 32 enable it, and 33
        // disables it.
        submitButton.setEnabled(length >= 6 && length <= 32);
    }

    private void checkProtocol() {
        // If the box was unticked, setChecked fires the listener set in onViewCreated, which
        // already calls setLoginEnabled and reports the tick; the direct call below still sets
        // consent when the box is missing or already ticked.
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(true);
        }
        final LoginHost loginModule = getLoginModule();
        if (loginModule != null) {
            loginModule.setLoginEnabled(true);
        }
    }
}
