/*
 * Builds on MuMuEditTextLayout with a MuMuLoginCaptchaButton and adds a clear button between the
 * input and the "get code" button. A TextWatcher on the input keeps the clear button shown only
 * while clearing is enabled and the input holds text. The login form switches a row between
 * password entry (hideLayout) and SMS-code entry (showLayout), and uses setPasswordMode and
 * setSmsMode for account rows. These set the input type directly and store no style, so the
 * inherited refreshState leaves them alone.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.optimize.view.MuMuLoginCaptchaButton;

/**
 * Input row of the new login form: an EditText (mumu_sdk_input_edittext), a clear button and a
 * "get code" button (mumu_sdk_input_sms_btn, hidden until showLayout). A new row takes a password.
 */
public class MuMuEditTextLayout2 extends MuMuEditTextLayout {
    private TextView clearView;
    /**
     * When false, the clear button stays hidden whatever the input holds.
     */
    private boolean clearEnabled = true;
    private LoginHost loginHost;
    private int loginType;
    private int loginPageType;
    private boolean dropDownShown;

    public MuMuEditTextLayout2(Context context) {
        this(context, null);
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs) {
        super(context, attrs, new MuMuLoginCaptchaButton(context));
        // A new row takes a masked password until a mode setter changes the input type.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        clearView = new TextView(context);
        clearView.setText("\u00d7");
        UiScale.setScaledTextSize(clearView, 20);
        clearView.setTextColor(0xFF999999);
        clearView.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        clearView.setPadding(pad, 0, pad, 0);
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the clear button again.
                editText.setText(null);
            }
        });
        // Index 1 puts it right after the input (index 0) and before the "get code" button that
        // the base constructor added.
        addView(clearView, 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Hidden until showLayout; in this class the mode setters decide the button's visibility,
        // not apply.
        captchaButton.setVisibility(GONE);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearView();
            }
        });
    }

    private void updateClearView() {
        // For example, with clearEnabled true and text "abc" the button shows; empty text, or
        // clearEnabled false, hides it.
        clearView.setVisibility(clearEnabled && !TextUtils.isEmpty(editText.getText()) ? VISIBLE : GONE);
    }

    /** Back to the normal background after an error. */
    public void clearErrorState() {
        int bg = ResourceHelper.getResourceId("drawable", "mumu_sdk_input_background");
        if (bg != 0) {
            editText.setBackgroundResource(bg);
        }
    }

    public void setHighlighted(boolean highlighted) {
        // The highlight is the input's selected state, which reset turns off.
        editText.setSelected(highlighted);
    }

    /** Hides the "get code" button: the row takes a password. */
    public void hideLayout() {
        captchaButton.setVisibility(GONE);
        // Going back to password entry masks the input again, so a code typed earlier becomes
        // hidden.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** Shows the "get code" button: the row takes the SMS code. */
    public void showLayout() {
        captchaButton.setVisibility(VISIBLE);
        // Digit keypad for the SMS code.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void bindLoginHost(LoginHost loginHost, int loginType) {
        this.loginHost = loginHost;
        this.loginType = loginType;
    }

    public void setDropDownShown(boolean shown) {
        this.dropDownShown = shown;
    }

    /** Account row of the password form: mobile or user id as plain text. */
    public void setPasswordMode() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /** Account row of the SMS form: a phone number. */
    public void setSmsMode() {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setLoginPageType(int pageType) {
        this.loginPageType = pageType;
    }

    public void focusInput() {
        // Focus comes first because the input method shows the keyboard only for the focused view;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setClearEnabled(boolean enabled) {
        clearEnabled = enabled;
        // Evaluated again at once, so the change shows without waiting for the next edit.
        updateClearView();
    }

    /** Normal look again: no error, no highlight. */
    public void reset() {
        // Restores the normal background and drops the selected state.
        clearErrorState();
        setHighlighted(false);
    }
}
