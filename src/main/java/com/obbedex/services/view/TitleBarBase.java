/*
 * A FrameLayout that builds the shared parts in its constructors: a back text button at the start
 * edge and a centred title, with a minimum height of 48dp. Subclasses get both as protected fields
 * and use makeButton and dp to add more buttons. A subclass's own init runs after this constructor
 * has already added these views.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

/**
 * What the SDK's title bars share: a back button on the left and a title in the middle; the bars
 * add their own buttons on the right.
 */
public class TitleBarBase extends FrameLayout {
    protected TextView backView;
    protected TextView titleView;

    public TitleBarBase(Context context) {
        super(context);
        initBase(context);
    }

    public TitleBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase(context);
    }

    /**
     * Converts dp to pixels using the display density. The int cast truncates, so 14dp at density
     * 2.75 is 38.5 and becomes 38.
     */
    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initBase(Context context) {
        // Only a minimum; subclasses may raise it.
        setMinimumHeight(dp(48));
        backView = makeButton(context, "mumu_sdk_title_back");
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shared style for text buttons. The label comes from a string resource looked up by name and
     * stays empty if the name is not found. Buttons start GONE, so each bar shows them only when
     * one of its setters asks.
     */
    protected TextView makeButton(Context context, String textName) {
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
}
