/*
 * Extends TitleBarBase with a close button at the end edge and rebuilds the middle of the bar. The
 * title is moved out of the frame into a horizontal row, together with a message button and a red
 * dot that overlaps it. Back and close become visible when their listener setters run. The message
 * button needs showMessageButton, and the dot shows only if the message button is visible at the
 * time setRedDotVisible is called.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * Title bar of the older pages: a back button on the left, the title with an optional message
 * button (and its red dot) beside it, and a close button on the right. Back and close stay hidden
 * until a listener is given.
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
        // Gap for an icon set through setTitle(int, String).
        titleView.setCompoundDrawablePadding(dp(6));
        titleView.setSingleLine(true);

        closeView = makeButton(context, "mumu_sdk_title_close");
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        // The title, the message button and its red dot share one row in the middle.
        LinearLayout middle = new LinearLayout(context);
        middle.setGravity(Gravity.CENTER_VERTICAL);
        // The base constructor already added titleView to the frame. It must be removed before it
        // goes into the row, because a view can have only one parent.
        removeView(titleView);
        middle.addView(titleView);
        messageView = makeButton(context, "mumu_sdk_user_center_message_title");
        middle.addView(messageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        redDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redDot.setBackgroundDrawable(dot);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(8), dp(8));
        dotParams.gravity = Gravity.TOP;
        // The negative left margin pulls the 8dp dot 12dp back over the message button's 14dp
        // right padding, and the top margin lifts it toward the top edge.
        dotParams.leftMargin = -dp(12);
        dotParams.topMargin = dp(10);
        // Starts hidden; only setRedDotVisible shows it.
        redDot.setVisibility(GONE);
        middle.addView(redDot, dotParams);
        // The row takes the title's place in the centre of the frame.
        addView(middle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }


    /**
     * Shows the back button with this listener; a non-null title replaces the title.
     */
    public void setBackListener(View.OnClickListener listener, String title) {
        backView.setOnClickListener(listener);
        // The button is shown whatever listener is passed, including null.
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

    /**
     * Unlike setCloseListener, this keeps whatever listener was set before.
     */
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
        // A 0 resource clears any earlier icon, because setCompoundDrawables below then receives
        // null.
        Drawable icon = drawableRes != 0 ? getResources().getDrawable(drawableRes) : null;
        if (icon != null) {
            // Fixed at 24dp whatever the drawable's own size; setCompoundDrawables draws using
            // these bounds.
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

    public void setMessageListener(View.OnClickListener listener) {
        messageView.setOnClickListener(listener);
    }

    public void setRedDotVisible(boolean visible) {
        // The dot checks the message button only at this call. Hiding the message button later
        // does not hide a dot that is already shown.
        redDot.setVisibility(visible && messageView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }
}
