/*
 * Builds the login input panel: an account field, a second field that holds either an SMS code or
 * a password, an error tip, a protocol checkbox, the main button and up to two option links, all
 * inflated from a layout resource when the view is constructed. A host fragment is attached with
 * attachLoginPage. One of setSmsCodeType, setPswCodeType or setWechatBindPhoneCodeType then sets
 * loginType, which decides the hints, the visible parts and which fragment call the button makes.
 * Text changes re-check the button and clear the error tip, and Enter from the IME or a hardware
 * key clicks the button while key handling is on. Every login path first forces the protocol
 * checkbox on, and the fragment reports failures back through showError and setErrorTip.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AbstractLoginFragment;
import com.obbedex.services.external.hex.ContextUtils;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.view.DialogUtils;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.ToastUtil;

/**
 * Every view field stays null when inflation fails or the layout lacks that id, because init logs
 * and swallows the exception, so each method checks its fields before use.
 */
public class MuMuLoginInputLayout extends RelativeLayout {
    private MuMuEditTextLayout2 accountLayout = null;
    private MuMuEditTextLayout2 captchaLayout = null;
    private View errorTipLayout = null;
    private TextView errorTip = null;
    private TextView forgetPswView = null;
    private MuMuLoadingButtonLayout2 buttonLayout = null;
    private ProtocolCheckBoxView2 protocolView = null;
    private View optionLayout = null;
    private MuMuSdkLoginOptionTv loginOption = null;
    private View optionSplit = null;
    private MuMuSdkLoginOptionTv loginOption2 = null;
    private CheckBox protocolCheckBox = null;
    private EditText accountEdit = null;
    /**
     * Holds the code in the SMS and bind flows and the password in password mode; it sits inside
     * captchaLayout under the same child id as accountEdit.
     */
    private EditText secondEdit = null;
    private MuMuLoginCaptchaButton captchaButton = null;
    private MuMuLoadingButton loginButton = null;
    /**
     * Stays 0 until one of the set...CodeType calls, then holds 1, 2, 7 or 8; the button click,
     * showError, updateEditLayout and notifyInputAndFocus all branch on it.
     */
    private int loginType = 0;
    private AbstractLoginFragment loginPage = null;
    private ForgetPasswordListener forgetPswListener = null;
    /**
     * Off until attachLoginPage and again after disableKeyHandling; while off, neither the IME
     * Done action nor dispatchKeyEvent clicks the button or sends a code.
     */
    private boolean keyHandlingEnabled = false;
    /**
     * Counts showError calls since the last attachLoginPage; in password mode the forgot-password
     * link appears from the second error on.
     */
    private int errorCount = 0;

    public MuMuLoginInputLayout(Context context) {
        super(context);
        init();
    }

    public MuMuLoginInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MuMuLoginInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns null instead of throwing when resources are missing or the id is unknown, so the
     * toasts built from it can receive null text.
     */
    private String getString(int resId) {
        try {
            Resources resources = getResources();
            if (resources != null) {
                return resources.getString(resId);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    /**
     * Bind-phone path: ticks the protocol box, starts the spinner, then hands the ticket, phone
     * and code to requestVerifyLogin on the fragment.
     */
    private void loginWithTicket(String ticket, String account, String pwd) {
        ensureProtocolChecked();
        setLoading(true);
        if (loginPage != null) {
            loginPage.requestVerifyLogin(ticket, account, pwd);
        }
    }

    /**
     * SMS-code path; needExplicitAgreement is true only when the user confirmed the agreement
     * dialog, and false when the box was already ticked.
     */
    private void startLogin(String account, String pwd, boolean needExplicitAgreement) {
        ensureProtocolChecked();
        setLoading(true);
        if (loginPage != null) {
            loginPage.onCodeSent(account, pwd, needExplicitAgreement);
        }
    }

    /**
     * Returns true only when it clicks the button, which consumes the editor action; a false
     * result lets the IME handle the action as usual.
     */
    private boolean handleImeAction(int actionId, KeyEvent event) {
        if (loginButton == null || !keyHandlingEnabled) {
            return false;
        }

        try {
            int keyCode = KeyEvent.KEYCODE_UNKNOWN;

            // IME Done is treated as Enter; other actions fall back to the hardware key code, and
            // a null event leaves KEYCODE_UNKNOWN so nothing happens.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                if (event != null) {
                    keyCode = event.getKeyCode();
                }
            } else {
                keyCode = KeyEvent.KEYCODE_ENTER;
            }

            // A button that is already loading is not clicked again, so a repeated Enter does not
            // start a second request.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                // 按了回车键
                if (!loginButton.isLoading()) {
                    loginButton.performClick();
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * Password path; same order as startLogin, but it calls onVerifyStarted on the fragment.
     */
    private void startLoginAlt(String account, String pwd, boolean needExplicitAgreement) {
        ensureProtocolChecked();
        setLoading(true);
        if (loginPage != null) {
            loginPage.onVerifyStarted(account, pwd, needExplicitAgreement);
        }
    }

    /**
     * Does nothing unless the tip is visible, so it can run on every keystroke; when it acts, it
     * also restores the normal background on both fields, undoing what showError and setErrorTip
     * set.
     */
    private void hideErrorTip() {
        if (errorTip == null) {
            return;
        }

        if (errorTip.getVisibility() == View.VISIBLE) {
            ContextUtils.setViewVisibility(errorTip, View.GONE);
            errorTip.setText(null);
            if (accountEdit != null) {
                accountEdit.setBackgroundResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_input_background"));
            }
            if (secondEdit != null) {
                secondEdit.setBackgroundResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_input_background"));
            }
        }
    }

    /**
     * Sizes are design units converted by UiScale; the input boxes, protocol row and button share
     * the 340-unit container width, and the top margins space the column from the account box down
     * to the option row.
     */
    private void applyLayoutParams() {
        int paddingSmall = UiScale.scaleToPixels(4);
        int marginSmall = UiScale.scaleToPixels(11);
        int marginMedium = UiScale.scaleToPixels(16);
        int marginLarge = UiScale.scaleToPixels(20);
        int heightSmall = UiScale.scaleToPixels(24);
        int heightMedium = UiScale.scaleToPixels(30);
        int heightLarge = UiScale.scaleToPixels(32);
        int heightXL = UiScale.scaleToPixels(34);
        int heightXXL = UiScale.scaleToPixels(36);
        int height2XL = UiScale.scaleToPixels(37);
        int marginXL = UiScale.scaleToPixels(46);
        int containerWidth = UiScale.scaleToPixels(340);

        if (accountLayout != null) {
            ViewGroup.LayoutParams params = ContextUtils.applyLayoutParams(accountLayout, containerWidth, heightXXL);
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).topMargin = marginXL;
                accountLayout.setLayoutParams(params);
            }
        }

        if (captchaLayout != null) {
            ViewGroup.LayoutParams params = ContextUtils.applyLayoutParams(captchaLayout, containerWidth, heightXXL);
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).topMargin = marginLarge;
                captchaLayout.setLayoutParams(params);
            }
        }

        // Only the width is applied here; the tip keeps its existing height and margins.
        if (errorTipLayout != null) {
            ViewGroup.LayoutParams layoutParams = errorTipLayout.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                layoutParams.width = containerWidth;
                errorTipLayout.setLayoutParams(layoutParams);
            }
        }

        if (errorTip != null) {
            errorTip.setMinHeight(heightMedium);
            errorTip.setPadding(0, paddingSmall, 0, paddingSmall);
            UiScale.setScaledTextSize(errorTip, 14);
        }

        if (forgetPswView != null) {
            forgetPswView.setMinHeight(heightLarge);
            forgetPswView.setPadding(0, paddingSmall, 0, paddingSmall);
            UiScale.setScaledTextSize(forgetPswView, 16);
        }

        if (protocolView != null) {
            ViewGroup.LayoutParams params = ContextUtils.applyLayoutParams(protocolView, containerWidth, heightXL);
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).topMargin = height2XL;
                protocolView.setLayoutParams(params);
            }
        }

        if (buttonLayout != null) {
            ViewGroup.LayoutParams params = ContextUtils.applyLayoutParams(buttonLayout, containerWidth, heightXXL);
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).topMargin = marginSmall;
                buttonLayout.setLayoutParams(params);
            }
        }

        if (optionLayout != null) {
            ViewGroup.LayoutParams layoutParams = optionLayout.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).topMargin = marginMedium;
                optionLayout.setLayoutParams(layoutParams);
            }
        }

        if (loginOption != null) {
            loginOption.setMinHeight(heightSmall);
            UiScale.setScaledTextSize(loginOption, 16);
        }

        // The split mark and the second option get the same start margin, so the option row keeps
        // even spacing.
        if (optionSplit != null) {
            ViewGroup.LayoutParams layoutParams = optionSplit.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).setMarginStart(marginMedium);
                optionSplit.setLayoutParams(layoutParams);
            }
        }

        if (loginOption2 != null) {
            ViewGroup.LayoutParams layoutParams = loginOption2.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).setMarginStart(marginMedium);
                loginOption2.setLayoutParams(layoutParams);
            }
        }
    }

    private void inflateViews(Context context) {
        if (context == null) {
            // 上下文不可用时不要加载控件
            return;
        }
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the children it just added.
        View root = LayoutInflater.from(context)
                .inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_login_input_layout"), this, true);
        if (root == null) {
            return;
        }

        accountLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        captchaLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        errorTipLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_error_tip_layout"));
        errorTip = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_error_tip"));
        forgetPswView = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_forget_psw"));
        buttonLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button_layout"));
        protocolView = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_protocol_view"));
        optionLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_option_layout"));
        loginOption = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_option"));
        optionSplit = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_option_spilt"));
        loginOption2 = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_login_option2"));

        if (protocolView != null) {
            protocolCheckBox = protocolView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_protocol_check_box"));
        }

        // Both input boxes use the same child id, so each EditText must be looked up inside its
        // own container; a single lookup from root would only find the first match.
        if (accountLayout != null) {
            accountEdit = accountLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
        }

        if (captchaLayout != null) {
            secondEdit = captchaLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
            captchaButton = captchaLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
        }

        if (buttonLayout != null) {
            loginButton = buttonLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
        }

        // Runs after all lookups so that every view it sizes is already set.
        applyLayoutParams();

        if (accountEdit != null) {
            // Next moves focus on to the second field, and NO_EXTRACT_UI keeps the full-screen
            // landscape editor from covering the panel.
            accountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Any edit clears the account box error state and re-runs updateButtonState, which
            // also hides the error tip.
            accountEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    accountLayout.clearErrorState();
                    updateButtonState();
                }
            });
        }

        if (secondEdit != null) {
            secondEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Besides the same reset, each edit here tells the fragment whether the second field
            // now has text.
            secondEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    notifyInputChanged();
                    captchaLayout.clearErrorState();
                    updateButtonState();
                }
            });
        }

        // Passes the current account text to the forgot-password flow; nothing happens until
        // setPswCodeType has stored a listener.
        ContextUtils.setOnClickCallback(forgetPswView, new ContextUtils.ClickCallback() {
            @Override
            public void onClick() {
                if (forgetPswListener != null) {
                    forgetPswListener.onForgetPassword(accountEdit.getText().toString());
                }
            }
        });

        if (captchaButton != null) {
            // The code button reads the phone number from the account field it is bound to.
            captchaButton.bindAccountInput(accountEdit);
        }

        if (loginButton != null) {
            loginButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_login_button_space"));

            // ContextUtils.resetClickable runs after every branch, including the empty default
            // taken while loginType is still 0.
            ContextUtils.setOnClickCallback(loginButton, new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    // 1: 验证码登录, 2: 密码登录, 7/8: 微信绑定手机号
                    switch (loginType) {
                        case 1:
                            loginWithCaptcha();
                            break;
                        case 2:
                            loginWithPassword();
                            break;
                        case 7:
                        case 8:
                            bindPhone();
                            break;
                        default:
                            break;
                    }
                    ContextUtils.resetClickable(loginButton);
                }
            });
        }
    }

    /**
     * A missing checkbox counts as unticked, so the login paths then always show the agreement
     * dialog.
     */
    private boolean isProtocolChecked() {
        if (protocolCheckBox == null) {
            return false;
        }
        return protocolCheckBox.isChecked();
    }

    /**
     * Exceptions during inflation are logged and swallowed, so the view can still be constructed
     * with its fields left null.
     */
    private void init() {
        try {
            inflateViews(getContext());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Checks the phone first and then the code, with a toast for the first empty one. The ticket
     * is null when the fragment has no arguments or no ticket key, and it is passed on as is. No
     * agreement dialog is shown here; loginWithTicket ticks the box itself.
     */
    private void bindPhone() {
        if (loginPage == null || accountEdit == null || secondEdit == null) {
            return;
        }

        Bundle arguments = loginPage.getArguments();
        String ticket = null;
        if (arguments != null) {
            ticket = arguments.getString("ticket");
        }

        CharSequence accountEditable = accountEdit.getText();
        String account = accountEditable != null ? accountEditable.toString() : null;
        CharSequence captchaEditable = secondEdit.getText();
        String captcha = captchaEditable != null ? captchaEditable.toString() : null;

        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_account_null")));
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_captcha_null")));
            return;
        }

        loginPage.reportPageToast("绑定手机号");

        loginWithTicket(ticket, account, captcha);
    }

    /**
     * The host is reached only through the attached fragment, so callers get null before
     * setLoginPageView.
     */
    private LoginHost getLoginPageCallback() {
        if (loginPage != null) {
            return loginPage.getLoginModule();
        }
        return null;
    }

    /**
     * Checks run in order: empty account, then empty password, each with its own toast. The click
     * is then reported, and an unticked protocol box shows the agreement dialog instead of logging
     * in directly.
     */
    private void loginWithPassword() {
        if (accountEdit == null || secondEdit == null) {
            return;
        }

        String account;
        String password;

        CharSequence acctText = accountEdit.getText();
        if (acctText != null) {
            account = acctText.toString();
        } else {
            account = null;
        }

        CharSequence pwdText = secondEdit.getText();
        if (pwdText != null) {
            password = pwdText.toString();
        } else {
            password = null;
        }

        if (account == null || TextUtils.isEmpty(account)) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_account_null")));
            return;
        }

        if (password == null || TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_password_null")));
        } else {
            if (loginPage != null) {
                loginPage.reportPageToast("登录按钮");
            }
            if (!isProtocolChecked()) {
                // The copies are final so the dialog callback can capture them; they hold the
                // values read at click time, not at confirm time.
                final String accountCopy = account;
                final String passwordCopy = password;

                DialogUtils.showDialog(getContext(), getLoginPageCallback(), new DialogUtils.DialogAction() {
                    @Override
                    public void onConfirm() {
                        // Confirming ticks the box, which also runs the checkbox listener from
                        // setLoginPageView, and then starts with needExplicitAgreement true.
                        ensureProtocolChecked();
                        startLoginAlt(accountCopy, passwordCopy, true);
                    }
                });
                return;
            }
            startLoginAlt(account, password, false);
        }
    }

    /**
     * Same checks and dialog flow as loginWithPassword, but the second field must hold a captcha
     * and the result goes to startLogin.
     */
    private void loginWithCaptcha() {
        if (accountEdit == null || secondEdit == null) {
            return;
        }

        String account;
        String captcha;

        CharSequence acctText = accountEdit.getText();
        if (acctText != null) {
            account = acctText.toString();
        } else {
            account = null;
        }

        CharSequence pwdText = secondEdit.getText();
        if (pwdText != null) {
            captcha = pwdText.toString();
        } else {
            captcha = null;
        }

        if (account == null || TextUtils.isEmpty(account)) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_account_null")));
            return;
        }

        if (captcha == null || TextUtils.isEmpty(captcha)) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_captcha_null")));
        } else {
            if (loginPage != null) {
                loginPage.reportPageToast("登录按钮");
            }
            if (!isProtocolChecked()) {
                final String accountCopy = account;
                final String captchaCopy = captcha;

                DialogUtils.showDialog(getContext(), getLoginPageCallback(), new DialogUtils.DialogAction() {
                    @Override
                    public void onConfirm() {
                        ensureProtocolChecked();
                        startLogin(accountCopy, captchaCopy, true);
                    }
                });
                return;
            }

            startLogin(account, captcha, false);
        }
    }

    /**
     * The tip is hidden first, even when the button is missing. The button is enabled only when
     * both fields hold text; for example, an account with an empty second field leaves it
     * disabled.
     */
    private void updateButtonState() {
        hideErrorTip();

        if (loginButton == null) {
            return;
        }

        if (accountEdit == null || secondEdit == null) {
            return;
        }

        boolean allNotEmpty = !TextUtils.isEmpty(accountEdit.getText()) && !TextUtils.isEmpty(secondEdit.getText());
        loginButton.setEnabled(allNotEmpty);
    }

    /**
     * Tells the fragment, through onLoadingChanged, whether the second field is non-empty; it runs
     * on each change to that field.
     */
    private void notifyInputChanged() {
        if (secondEdit == null) {
            return;
        }

        boolean hasText = !TextUtils.isEmpty(secondEdit.getText());
        if (loginPage != null) {
            loginPage.onLoadingChanged(hasText);
        }
    }

    /**
     * Only SMS and password modes pass the host to the account box and keep its dropdown closed;
     * bind modes leave the box untouched.
     */
    private void updateEditLayout() {
        if (accountLayout == null) {
            return;
        }

        if (loginType == 1 || loginType == 2) {
            LoginHost loginHost = getLoginPageCallback();
            accountLayout.bindLoginHost(loginHost, loginType);
            accountLayout.setDropDownShown(false);
        }
    }

    /**
     * Ticking the box runs the listener from setLoginPageView, which stores the choice on the host
     * and reports the tick.
     */
    private void ensureProtocolChecked() {
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            protocolCheckBox.setChecked(true);
        }
    }

    /**
     * Asks the fragment to send a code to the current account text, with type login in SMS and
     * bind modes and an empty type otherwise. It then moves focus to the code field and ticks the
     * protocol box.
     */
    public void notifyInputAndFocus() {
        String codeType;
        if (loginType == 1 ||
                loginType == 7 ||
                loginType == 8) {
            codeType = "login";
        } else {
            codeType = "";
        }

        if (accountEdit != null && loginPage != null) {
            CharSequence accountEditable = accountEdit.getText();
            String account = accountEditable != null ? accountEditable.toString() : null;
            loginPage.sendSmsCode(account, codeType);
        }

        if (secondEdit != null) {
            // Posted so that focus is requested after the current event finishes; any error is
            // logged.
            secondEdit.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        secondEdit.requestFocus();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });
        }

        ensureProtocolChecked();
    }

    /**
     * A resId of -1 keeps the current text. The first option shows when it has text or a callback,
     * the second only when it has a callback; for example (id, -1, cb, null) shows only the first
     * option and hides the split. The first option also receives !visible2.
     */
    public void setOptions(int resId1, int resId2, MuMuSdkLoginOptionTv.OptionCallback callback1, MuMuSdkLoginOptionTv.OptionCallback callback2) {
        boolean visible1 = resId1 != -1 || callback1 != null;
        boolean visible2 = callback2 != null;

        ContextUtils.setViewVisibility(loginOption, visible1 ? View.VISIBLE : View.GONE);
        if (loginOption != null) {
            if (resId1 != -1) {
                loginOption.setText(resId1);
            }
            loginOption.setOption(!visible2, callback1);
        }

        ContextUtils.setViewVisibility(optionSplit, visible2 ? View.VISIBLE : View.GONE);
        ContextUtils.setViewVisibility(loginOption2, visible2 ? View.VISIBLE : View.GONE);
        if (loginOption2 != null) {
            if (resId2 != -1) {
                loginOption2.setText(resId2);
            }
            loginOption2.setOption(false, callback2);
        }
    }

    /**
     * Resets the panel for a newly shown page: keys on, error count zeroed, second field cleared,
     * spinner stopped, and error states, countdown and tip cleared. setLoginPageView runs first
     * because updateEditLayout at the end reads the host through the page.
     */
    public void attachLoginPage(final AbstractLoginFragment loginPage) {
        keyHandlingEnabled = true;
        errorCount = 0;
        setLoginPageView(loginPage);

        if (accountEdit != null) {
            // Posted to the field's message queue so that focus is requested after the current
            // pass.
            accountEdit.post(new Runnable() {
                @Override
                public void run() {
                    accountEdit.requestFocus();
                }
            });
        }

        if (secondEdit != null) {
            secondEdit.setText(null);
            // This listener is added here and removed again by disableKeyHandling.
            secondEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return handleImeAction(actionId, event);
                }
            });
        }

        setLoading(false);

        if (accountLayout != null) {
            accountLayout.clearErrorState();
        }

        if (captchaLayout != null) {
            captchaLayout.setHighlighted(false);
            captchaLayout.clearErrorState();
        }

        if (captchaButton != null) {
            captchaButton.resetCountdown();
        }

        updateButtonState();
        setErrorTip(true, null);
        updateEditLayout();
    }

    /**
     * Counts the error, stops the spinner, and shows the message inline or, past the length limit,
     * in a dialog whose confirm does nothing. The limit is 17 chars in password mode and 22
     * otherwise, so a 20-char message goes to a dialog in password mode but stays inline in SMS
     * mode.
     */
    public void showError(String error) {
        errorCount++;
        setLoading(false);

        int maxLength;
        if (loginType == 2) {
            maxLength = 17;
        } else {
            maxLength = 22;
        }

        if (errorTip != null) {
            if (error != null && error.length() > maxLength) {
                errorTip.setText(null);
                final DialogUtils.DialogAction emptyAction = new DialogUtils.DialogAction() {
                    @Override
                    public void onConfirm() {
                    }
                };

                DialogUtils.showDialog(getContext(), 344, error, emptyAction, null, null, null, null, -1, -1);
            } else {
                errorTip.setText(error);
            }
        }

        // The tip is made visible even when the text went to the dialog, so the error styling
        // still shows, with an empty tip.
        ContextUtils.setViewVisibility(errorTip, View.VISIBLE);

        if (secondEdit != null) {
            secondEdit.setBackgroundResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_input_bg_error"));
        }

        // Password errors also mark the account box, and from the second error since
        // attachLoginPage the forgot-password link is shown.
        if (loginType == 2) {
            if (accountEdit != null) {
                accountEdit.setBackgroundResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_input_bg_error"));
            }
            if (errorCount > 1) {
                ContextUtils.setViewVisibility(forgetPswView, View.VISIBLE);
            }
        }
    }

    /**
     * A clear of true, or an empty error, hides the tip. With clear false the code countdown is
     * reset even when the error is empty; attachLoginPage calls this with true and null.
     */
    public void setErrorTip(boolean clear, String error) {
        if (!clear && captchaButton != null) {
            captchaButton.resetCountdown();
        }

        if (!clear && !TextUtils.isEmpty(error)) {
            ContextUtils.setViewVisibility(errorTip, View.VISIBLE);
            if (errorTip != null) {
                errorTip.setText(error);
            }

            if (secondEdit != null) {
                secondEdit.setBackgroundResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_input_bg_error"));
            }
        } else {
            hideErrorTip();
        }
    }

    /**
     * Stops both the IME Done path and the dispatchKeyEvent handling until the next
     * attachLoginPage.
     */
    public void disableKeyHandling() {
        keyHandlingEnabled = false;

        if (secondEdit != null) {
            secondEdit.setOnEditorActionListener(null);
        }
    }

    /**
     * Null or empty names are ignored; otherwise the cursor goes to the end. Setting the text
     * fires the account watcher, so errors clear and the button state updates.
     */
    public void fillAccount(String username) {
        if (accountEdit == null) {
            return;
        }

        if (!TextUtils.isEmpty(username)) {
            try {
                accountEdit.setText(username);
                accountEdit.setSelection(username.length());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Acts only on Enter, numpad Enter and Tab, and always passes the event on to super so normal
     * focus movement and editor handling still happen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return super.dispatchKeyEvent(null);
        }

        if (accountEdit == null || secondEdit == null || loginButton == null) {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();
        boolean isEnterOrTab = keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                keyCode == KeyEvent.KEYCODE_TAB;

        if (!isEnterOrTab) {
            return super.dispatchKeyEvent(event);
        }

        int action = event.getAction();

        // 按下操作
        if (action == KeyEvent.ACTION_DOWN && keyHandlingEnabled) {
            // On key down in the account field, Enter or Tab also sends a code when the code
            // button is visible and enabled.
            if (accountEdit.isFocused() && !secondEdit.isFocused()) {
                if (captchaButton != null && captchaButton.getVisibility() == View.VISIBLE && captchaButton.isEnabled()) {
                    captchaButton.sendCode();
                }
            }
        }

        // 抬起操作
        if (action == KeyEvent.ACTION_UP && keyHandlingEnabled) {
            // On key up with neither field focused, for example with focus on the button, Enter
            // clicks the login button unless it is already loading.
            if (!accountEdit.isFocused() && !secondEdit.isFocused() && loginButton.isEnabled()) {
                try {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                            && !loginButton.isLoading() && loginButton.isEnabled()) {
                        loginButton.performClick();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Errors from the button's loading state are logged and not rethrown.
     */
    public void setLoading(boolean loading) {
        if (loginButton == null) {
            return;
        }

        try {
            if (loading) {
                loginButton.startLoading();
            } else {
                loginButton.stopLoading();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Stores the page and copies the host's saved choice into the checkbox, then installs a
     * listener that writes each change back to the host and reports a tick. The box is synced
     * before the listener is set, so on the first call the sync itself is not reported.
     */
    public void setLoginPageView(final AbstractLoginFragment page) {
        loginPage = page;

        if (protocolCheckBox != null) {
            LoginHost loginHost = getLoginPageCallback();
            if (loginHost != null) {
                protocolCheckBox.setChecked(loginHost.isLoginEnabled());
            }

            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LoginHost loginHost = getLoginPageCallback();
                    if (loginHost != null) {
                        loginHost.setLoginEnabled(isChecked);
                    }
                    if (isChecked) {
                        page.reportPageToast("勾选隐私协议");
                    }
                }
            });
        }
    }

    /**
     * Password mode: hides the code box, gives both fields new hints, clears them, and stores the
     * forgot-password listener. Clearing the text runs the watchers, so the button ends up
     * disabled.
     */
    public void setPswCodeType(ForgetPasswordListener listener) {
        loginType = 2;

        if (accountLayout != null) {
            accountLayout.setPasswordMode();
            accountLayout.setLoginPageType(loginType);
        }

        if (captchaLayout != null) {
            captchaLayout.hideLayout();
        }

        if (accountEdit != null) {
            accountEdit.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_input_mobile_or_id"));
            accountEdit.setText(null);
        }

        if (secondEdit != null) {
            secondEdit.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_password_hint"));
            secondEdit.setText(null);
        }

        forgetPswListener = listener;
    }

    /**
     * SMS mode: shows the code box, clears both fields, and prepares the code button with this
     * panel, the host and the callback; the host is null if no page is attached yet.
     */
    public void setSmsCodeType(SmsCodeHelper.Callback callback) {
        loginType = 1;

        if (accountLayout != null) {
            accountLayout.setSmsMode();
            accountLayout.setLoginPageType(loginType);
        }

        if (captchaLayout != null) {
            captchaLayout.showLayout();
        }

        if (accountEdit != null) {
            accountEdit.setHint(ResourceHelper.getResourceId("string", "mumu_user_center_input_phone"));
            accountEdit.setText(null);
        }

        if (secondEdit != null) {
            secondEdit.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint"));
            secondEdit.setText(null);
        }

        if (captchaButton != null) {
            LoginHost loginHost = getLoginPageCallback();
            captchaButton.startCountdown(this, loginHost, callback);
        }
    }

    /**
     * Bind mode for types 7 and 8: like SMS mode, but the protocol row is hidden while keeping its
     * space, the code button gets no callback, the button shows the bind text, and the first
     * option loses its compound drawables.
     */
    public void setWechatBindPhoneCodeType(int type) {
        loginType = type;

        if (accountLayout != null) {
            accountLayout.setSmsMode();
            accountLayout.setLoginPageType(type);
        }

        if (captchaLayout != null) {
            captchaLayout.showLayout();
        }

        if (accountEdit != null) {
            accountEdit.setHint(ResourceHelper.getResourceId("string", "mumu_user_center_input_phone"));
            accountEdit.setText(null);
        }

        if (secondEdit != null) {
            secondEdit.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint"));
            secondEdit.setText(null);
        }

        ContextUtils.setViewVisibility(protocolView, View.INVISIBLE);
        LoginHost loginHost = getLoginPageCallback();
        if (captchaButton != null) {
            captchaButton.startCountdown(this, loginHost, null);
        }

        if (loginButton != null) {
            loginButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind"));
        }

        if (loginOption != null) {
            loginOption.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Receives the account text when the forgot-password link is clicked.
     */
    public interface ForgetPasswordListener {
        void onForgetPassword(String username);
    }
}
