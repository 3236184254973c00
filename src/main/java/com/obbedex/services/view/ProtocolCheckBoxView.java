/*
 * Builds a horizontal row in code: a CheckBox with a resource id looked up by name, followed by an
 * underlined text link. isAgreed reads the checkbox directly. A tap on the text fetches the user
 * agreement URL from MumuApiClient at that moment and passes it to the registered listener; with
 * no listener the tap does nothing.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.MumuApiClient;

/**
 * Agreement row: a checkbox (mumu_sdk_protocol_check_box) and the agreement text. Tapping the
 * text hands the user agreement URL to the listener, which opens it.
 */
public class ProtocolCheckBoxView extends LinearLayout {
    private CheckBox checkBox;
    private ProtocolContentClickListener contentClickListener;

    public ProtocolCheckBoxView(Context context) {
        super(context);
        init(context);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(context);
        // Giving the box a named id lets code that searches by that id find it.
        checkBox.setId(ResourceHelper.getResourceId("id", "mumu_sdk_protocol_check_box"));
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(0xFF1A73E8);
        // OR-ing in the underline flag keeps the paint flags that were already set.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        int textId = ResourceHelper.getResourceId("string", "mumu_sdk_protocol_agreement_text");
        // A 0 id means the string name was not found. The text then stays empty instead of setText
        // being given an invalid resource.
        if (textId != 0) {
            textView.setText(textId);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    // The URL is read on every tap, so it is whatever the client holds at that
                    // moment.
                    contentClickListener.onProtocolContentClick(MumuApiClient.getInstance().getUserAgreementUrl());
                }
            }
        });
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isAgreed() {
        return checkBox.isChecked();
    }

    public void setProtocolContentClickListener(ProtocolContentClickListener listener) {
        this.contentClickListener = listener;
    }

    public interface ProtocolContentClickListener {
        void onProtocolContentClick(String url);
    }
}
