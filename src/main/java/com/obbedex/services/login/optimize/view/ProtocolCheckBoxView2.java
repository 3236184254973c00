package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.H5ActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.UiScale;

/**
 * Agreement row of the new login form: a checkbox (mumu_sdk_protocol_check_box, whose state the
 * pages read) and the agreement text, which opens the user agreement when tapped.
 */
public class ProtocolCheckBoxView2 extends LinearLayout {

    public ProtocolCheckBoxView2(Context context) {
        super(context);
        init(context);
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(ResourceHelper.getResourceId("id", "mumu_sdk_protocol_check_box"));
        // A box sized like the rest of the form (UiScale): grey outline unticked, filled ticked.
        StateListDrawable box = new StateListDrawable();
        box.addState(new int[]{android.R.attr.state_checked}, square(0xFF1A73E8));
        box.addState(new int[0], square(0xFFFFFFFF));
        checkBox.setButtonDrawable(box);
        checkBox.setPadding(UiScale.scaleToPixels(6), 0, 0, 0);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        UiScale.setScaledTextSize(textView, 14);
        textView.setTextColor(0xFF1A73E8);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        int textId = ResourceHelper.getResourceId("string", "mumu_sdk_protocol_agreement_text");
        if (textId != 0) {
            textView.setText(textId);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    H5ActivityDelegate.launchUrl(context, MumuApiClient.getInstance().getUserAgreementUrl());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static GradientDrawable square(int fill) {
        GradientDrawable square = new GradientDrawable();
        square.setColor(fill);
        square.setStroke(UiScale.scaleToPixels(2), fill == 0xFFFFFFFF ? 0xFF999999 : fill);
        square.setCornerRadius(UiScale.scaleToPixels(3));
        square.setSize(UiScale.scaleToPixels(16), UiScale.scaleToPixels(16));
        return square;
    }
}
