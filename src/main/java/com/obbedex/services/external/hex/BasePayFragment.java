/*
 * Builds the password page's view, then lets subclasses wire the field and confirm button through
 * setupPasswordInput, which must run after onCreateView because it uses passwordInput and
 * confirmButton without null checks. The button's state comes from two sources, whether the field
 * has text and pwdLocked, and every change goes through enableButton or disableButton so the lock
 * always wins. Leaving goes through checkRetention, whose default calls exitPay to close the
 * payment as canceled. A subclass can override checkRetention and use show to put a
 * PayRetentionFragment in place of this page.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.NewTitleBarView;

/**
 * A pay page that asks for the pay password: a title bar, the password field and a confirm
 * button. The title bar's back goes through checkRetention, which by default cancels the payment;
 * the device back pops the page (SdkCoinPayFragment's mixed pay relies on it to return to the
 * checkout).
 */
public abstract class BasePayFragment extends BaseFragment {
    /** Channel code the page pays with. */
    protected int payChannel;
    protected TextView confirmButton;
    protected EditText passwordInput;
    /** Set when no tries are left; the confirm button stays disabled. */
    protected boolean pwdLocked;
    /** Whether the user has typed a password on this page (reported when the page goes). */
    protected boolean passwordEntered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_pay_psw"), container, false);
        NewTitleBarView titleBar = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        // When the layout has no title bar, no back handler is attached and checkRetention is
        // never reached from it.
        if (titleBar != null) {
            titleBar.setBackButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkRetention();
                }
            });
        }
        passwordInput = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_psw_input"));
        confirmButton = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
        return view;
    }

    /**
     * Shows the hint in the password field; the button runs onConfirm and is enabled while the
     * field holds text.
     */
    protected void setupPasswordInput(String hint, View.OnClickListener onConfirm) {
        passwordInput.setHint(hint);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // passwordEntered only ever turns true here. Clearing the field afterwards does
                // not reset it.
                if (s.length() > 0) {
                    passwordEntered = true;
                    enableButton();
                } else {
                    disableButton();
                }
            }
        });
        // The watcher reacts only to later edits, so the button state is set once now from
        // whatever text the field already holds.
        confirmButton.setOnClickListener(onConfirm);
        if (passwordInput.length() > 0) {
            enableButton();
        } else {
            disableButton();
        }
    }

    protected String getPassword() {
        // Returns an empty string before onCreateView has found the field.
        return passwordInput != null ? passwordInput.getText().toString() : "";
    }

    protected void clearPassword() {
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    protected void enableButton() {
        if (confirmButton != null) {
            // pwdLocked is applied only when this runs. Setting the flag alone does not disable a
            // button that is already enabled.
            confirmButton.setEnabled(!pwdLocked);
        }
    }

    protected void disableButton() {
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }
    }

    protected void show(PayRetentionFragment fragment) {
        BaseActivityDelegate api = getBaseActivityApi();
        // Without an activity delegate the call does nothing.
        if (api != null) {
            api.replaceFragment(fragment, mAc);
        }
    }

    protected void exitPay() {
        closePay(PayResultState.CANCELED);
    }

    protected void checkRetention() {
        exitPay();
    }
}
