/*
 * Builds the feedback screen: a free-text field, a contact field limited to 11 digits, a submit
 * control and a customer-service link. Any edit in either field re-runs refreshSubmitEnabled,
 * which enables submit only while both fields hold text. Submitting, by button or by the
 * keyboard's send action on the contact field, goes through submitFeedback. That method shows a
 * loading dialog, calls MumuApiClient and, on success, leaves the screen by back() or close()
 * depending on the FROM_TAG argument.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class FeedbackFragment extends BaseFragment {
    private EditText feedbackEditText;
    private EditText contactEditText;
    /**
     * Its enabled flag is driven only by refreshSubmitEnabled. The click handler does not check
     * it, but a disabled view normally receives no clicks.
     */
    private View submitView;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    /**
     * The only gate here is non-empty feedback text. An empty field shows the hint string as a
     * toast and sends nothing, so the dialog is never shown in that case.
     */
    private void submitFeedback() {
        String feedback = this.feedbackEditText.getEditableText().toString();
        if (TextUtils.isEmpty(feedback)) {
            ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_feedback_des_hint")));
            return;
        }
        // This field may be empty when submit is triggered by the send action. The empty string is
        // then passed to the API as null.
        String phone = this.contactEditText.getEditableText().toString();

        // The dialog is shown before the request starts, and each callback below dismisses it
        // first. A new outcome path must dismiss it too, or the dialog stays up.
        LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), ResourceHelper.getResourceId("string", "mumu_sdk_user_center_feedback_committing"));
        MumuApiClient.getInstance().submitFeedback(feedback, TextUtils.isEmpty(phone) ? null : phone, new ResponseCallback<BaseResponse>(getActivity()) {
            public void onSuccess(BaseResponse baseResponse) {
                loadingDialog.dismiss();
                ToastUtil.show(FeedbackFragment.this.getActivity(), FeedbackFragment.this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_feedback_success")));
                Bundle arguments = FeedbackFragment.this.getArguments();
                // Only an argument bundle whose FROM_TAG is exactly "MenuFragment" returns with
                // back(). A missing bundle, a missing tag (read as "") or any other value closes
                // the screen instead.
                if (arguments == null || !arguments.getString(BaseFragment.FROM_TAG, "").equals("MenuFragment")) {
                    FeedbackFragment.this.close();
                } else {
                    FeedbackFragment.this.back();
                }
            }

            // The message text from the API response is shown as is. The screen stays open so the
            // user can retry.
            public void onError(int code, String message) {
                loadingDialog.dismiss();
                ToastUtil.show(FeedbackFragment.this.getActivity(), message);
            }
        });
    }

    /**
     * Both fields must be non-empty. For example, feedback "abc" with an empty contact field
     * leaves submit disabled.
     */
    private void refreshSubmitEnabled() {
        boolean enable = !TextUtils.isEmpty(this.feedbackEditText.getText()) && !TextUtils.isEmpty(this.contactEditText.getText());
        this.submitView.setEnabled(enable);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_feedback"), viewGroup, false);
        TitleBarView titleBarView = (TitleBarView) inflate.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseListener(new View.OnClickListener() {
            public void onClick(View view) {
                FeedbackFragment.this.close();
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {
            public void onClick(View view) {
                FeedbackFragment.this.back();
            }
        }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_feedback_title")));
        this.feedbackEditText = (EditText) inflate.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_feedback_text"));
        // Only onTextChanged does work. It re-checks the submit state on every edit, including
        // deletions that empty the field.
        this.feedbackEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                FeedbackFragment.this.refreshSubmitEnabled();
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        // ImeSupport is checked once per view creation. The focus listeners below are attached
        // only when it returns true.
        boolean bExistIme = ImeSupport.isImeSupported();
        if (bExistIme) {
            // Forces a new layout pass on every focus change, gained or lost.
            this.feedbackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean z) {
                    FeedbackFragment.this.feedbackEditText.requestLayout();
                }
            });
        }
        this.contactEditText = (EditText) inflate.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_feedback_contact"));
        // The contact field takes digits, at most 11 of them.
        this.contactEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.contactEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        this.contactEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                FeedbackFragment.this.refreshSubmitEnabled();
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        if (bExistIme) {
            this.contactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean z) {
                    FeedbackFragment.this.contactEditText.requestLayout();
                }
            });
        }
        // Assigned after both text watchers are registered. The first refresh happens at the end
        // of onCreateView, once this view exists.
        this.submitView = inflate.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_feedback_commit"));
        this.submitView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reported before submitFeedback runs, so a click is counted even when the
                // empty-feedback check rejects it.
                AnalyticsReporter.reportFunctionButtonClick("意见反馈", "点击提交意见反馈");
                FeedbackFragment.this.submitFeedback();
            }
        });
        // The send action calls submitFeedback directly, so it runs even while the submit view is
        // disabled. Only the empty-feedback check inside submitFeedback applies then.
        this.contactEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the action. Any other action falls through to default
                // handling.
                if (EditorInfo.IME_ACTION_SEND != actionId) {
                    return false;
                }
                FeedbackFragment.this.submitFeedback();
                return true;
            }
        });
        TextView textView = (TextView) inflate.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_service_view"));
        // The spans are built over a copy of the layout's current text and cover its whole length.
        // They take effect only when the copy is set back at the end.
        SpannableString spaString = new SpannableString(textView.getText());
        spaString.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                // The support check runs on each tap, not once. The same customer-service info
                // goes either to DeviceChecker.openLinks as a one-element array or to openWebPage
                // with the view's context.
                if (ImeSupport.isImeSupported()) {
                    DeviceChecker.openLinks(new String[]{ServiceConfigLoader.getCustomerServiceInfo()});
                } else {
                    DeviceChecker.openWebPage(view.getContext(), ServiceConfigLoader.getCustomerServiceInfo());
                }
            }

            public void updateDrawState(TextPaint textPaint) {
                // Keeps the default link styling from super, then turns off only the underline.
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
            }
        }, 0, textView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spaString.setSpan(new ForegroundColorSpan(Color.parseColor("#A3ABB9")), 0, textView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan. The transparent highlight
        // keeps the pressed text from being tinted.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        textView.setText(spaString);
        // Sets the initial submit state from any text the fields already hold.
        refreshSubmitEnabled();
        // Reported once per view creation, not on each return to the screen.
        AnalyticsReporter.reportFunctionPageView("意见反馈");
        return inflate;
    }
}
