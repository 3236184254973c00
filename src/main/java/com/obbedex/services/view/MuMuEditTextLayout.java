/*
 * A horizontal LinearLayout with an EditText that takes all spare width and a "get code" button
 * beside it. The public constructors supply a MuMuCaptchaButton, while subclasses pass their own
 * button through the protected constructor. Each style setter goes through apply, which sets the
 * input type, shows the button only for the captcha style and stores the style so refreshState can
 * apply it again.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ContextUtils;
import com.obbedex.services.external.hex.UiScale;

/**
 * One input row: an EditText (mumu_sdk_input_edittext) and a "get code" button
 * (mumu_sdk_input_sms_btn). The style setters choose the input type and whether the button shows.
 */
public class MuMuEditTextLayout extends LinearLayout {
    /**
     * Style codes kept in style; apply treats any code it does not know like STYLE_ACCOUNT.
     */
    private static final int STYLE_ACCOUNT = 0;
    private static final int STYLE_PHONE = 1;
    private static final int STYLE_PASSWORD = 2;
    private static final int STYLE_PAY_PASSWORD = 3;
    private static final int STYLE_CAPTCHA = 4;

    protected EditText editText;
    protected TextView captchaButton;
    /**
     * -1 means no style was ever applied: refreshState then does nothing, and the button keeps
     * whatever visibility it was built with.
     */
    private int style = -1;

    public MuMuEditTextLayout(Context context) {
        this(context, null);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        // Plain rows get a MuMuCaptchaButton; MuMuEditTextLayout2 passes its own login button
        // instead.
        this(context, attrs, new MuMuCaptchaButton(context));
    }

    /**
     * The row around the given "get code" button. The screens give the row a height in UiScale
     * units, so the input's and the button's text take UiScale sizes, and the input no vertical
     * padding, to show whole in it.
     */
    protected MuMuEditTextLayout(Context context, AttributeSet attrs, TextView captchaButton) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setId(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
        editText.setSingleLine(true);
        int bg = ResourceHelper.getResourceId("drawable", "mumu_sdk_input_background");
        if (bg != 0) {
            editText.setBackgroundResource(bg);
        }
        int pad = UiScale.scaleToPixels(ContextUtils.INPUT_PADDING_LEFT);
        editText.setPadding(pad, 0, pad, 0);
        UiScale.setScaledTextSize(editText, ContextUtils.INPUT_TEXT_SIZE);
        // A width of 0 with weight 1 gives the input whatever width is left after the button's
        // wrap_content width.
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        this.captchaButton = captchaButton;
        captchaButton.setId(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
        UiScale.setScaledTextSize(captchaButton, ContextUtils.INPUT_TEXT_SIZE);
        addView(captchaButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void apply(int style) {
        this.style = style;
        switch (style) {
            case STYLE_PHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case STYLE_PASSWORD:
                // The text-password variation masks typed characters; the pay-password style does
                // the same on a digit keypad.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case STYLE_PAY_PASSWORD:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case STYLE_CAPTCHA:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // The button shows only for the captcha style, so moving a row to any other style hides it
        // again.
        captchaButton.setVisibility(style == STYLE_CAPTCHA ? VISIBLE : GONE);
    }

    /** Account (mobile or user id) as plain text. */
    public void applyAccountStyle() {
        apply(STYLE_ACCOUNT);
    }

    public void applyPhoneStyle() {
        apply(STYLE_PHONE);
    }

    public void applyPasswordStyle() {
        apply(STYLE_PASSWORD);
    }

    /** Pay password: hidden digits. */
    public void usePayPasswordInput() {
        apply(STYLE_PAY_PASSWORD);
    }

    /** Digits, with the "get code" button shown. */
    public void applyCaptchaStyle() {
        apply(STYLE_CAPTCHA);
    }

    /**
     * Applies the current style again (input type and button), e.g. after a page changed the
     * field; a row never styled keeps what it has.
     */
    public void refreshState() {
        // For example, a row in captcha style whose input type was changed elsewhere gets back its
        // digit input and its visible button.
        if (style != -1) {
            apply(style);
        }
    }
}
