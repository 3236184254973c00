/*
 * A FrameLayout holding one centered TextView, whose text and click handler a page sets through
 * setAction; the frame itself takes no clicks.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A row at the foot of a page holding one clickable link.
 */
public class FooterView extends FrameLayout {
    private final TextView linkView;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkView = new TextView(context);
        linkView.setTextColor(0xFF1A73E8);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 8 dp turned into pixels (16 px at density 2.0) and used on all four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        linkView.setPadding(pad, pad, pad, pad);
        addView(linkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAction(View.OnClickListener listener, int textRes) {
        // textRes is a string resource id; a later call replaces both the text and the listener.
        linkView.setText(textRes);
        linkView.setOnClickListener(listener);
    }
}
