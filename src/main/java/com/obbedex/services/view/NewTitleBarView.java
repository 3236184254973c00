package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

/**
 * Title bar of the pay pages: back on the left, a title, and a close button on the right. Each
 * part is shown or hidden by the boolean its setter takes.
 */
public class NewTitleBarView extends FrameLayout {
    private TextView backView;
    private TextView titleView;
    private TextView rightView;

    public NewTitleBarView(Context context) {
        super(context);
        init(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        setMinimumHeight(dp(48));
        backView = makeButton(context, "mumu_sdk_title_back");
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightView = makeButton(context, "mumu_sdk_title_close");
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private TextView makeButton(Context context, String textName) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(14), 0, dp(14), 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(0xFF1A73E8);
        int textId = ResourceHelper.getResourceId("string", textName);
        if (textId != 0) {
            button.setText(textId);
        }
        button.setVisibility(GONE);
        return button;
    }

    public void setBackButton(boolean show, View.OnClickListener listener) {
        backView.setOnClickListener(listener);
        backView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitle(boolean show, String title) {
        titleView.setText(title);
        titleView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The right-hand button closes the page (or moves on, as the listener decides).
     */
    public void setRightButton(boolean show, View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
        rightView.setVisibility(show ? VISIBLE : GONE);
    }
}
