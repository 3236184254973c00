package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


/**
 * Title bar of the older pages: a back button with the title on the left, an optional message
 * button with a red dot, and a close button on the right. Back and close stay hidden until a
 * listener is given.
 */
public class TitleBarView extends TitleBarBase {
    private TextView closeView;
    private TextView messageView;
    private View redDot;

    public TitleBarView(Context context) {
        super(context);
        init(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        titleView.setCompoundDrawablePadding(dp(6));
        titleView.setSingleLine(true);

        closeView = makeButton(context, "mumu_sdk_title_close");
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        messageView = makeButton(context, "mumu_sdk_user_center_message_title");
        LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
        messageParams.rightMargin = dp(64);
        addView(messageView, messageParams);

        redDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redDot.setBackgroundDrawable(dot);
        LayoutParams dotParams = new LayoutParams(dp(8), dp(8), Gravity.END | Gravity.TOP);
        dotParams.rightMargin = dp(62);
        dotParams.topMargin = dp(10);
        redDot.setVisibility(GONE);
        addView(redDot, dotParams);
    }


    /**
     * Shows the back button with this listener; a non-null title replaces the title.
     */
    public void setBackListener(View.OnClickListener listener, String title) {
        backView.setOnClickListener(listener);
        backView.setVisibility(VISIBLE);
        if (title != null) {
            setTitle(title);
        }
    }

    public void setBackListener(View.OnClickListener listener) {
        setBackListener(listener, null);
    }

    /**
     * Shows the close button with this listener; a non-null title replaces the title.
     */
    public void setCloseListener(View.OnClickListener listener, String title) {
        closeView.setOnClickListener(listener);
        closeView.setVisibility(VISIBLE);
        if (title != null) {
            setTitle(title);
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        setCloseListener(listener, null);
    }

    public void showCloseButton() {
        closeView.setVisibility(VISIBLE);
    }

    public void hideCloseButton() {
        closeView.setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int stringRes) {
        titleView.setText(stringRes);
    }

    /**
     * Title with an icon on its left.
     */
    public void setTitle(int drawableRes, String title) {
        Drawable icon = drawableRes != 0 ? getResources().getDrawable(drawableRes) : null;
        if (icon != null) {
            icon.setBounds(0, 0, dp(24), dp(24));
        }
        titleView.setCompoundDrawables(icon, null, null, null);
        titleView.setText(title);
    }

    /**
     * Nothing is left to set up after inflation; kept for the pages that call it once their
     * listeners are in place.
     */
    public void setup() {
    }

    public void showMessageButton() {
        messageView.setVisibility(VISIBLE);
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible && messageView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }
}
