/*
 * Extends TitleBarBase with a close text button at the end edge and keeps the title to one line.
 * Each setter first assigns the listener or text and then shows or hides the part. A hidden part
 * therefore keeps whatever was last set on it.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


/**
 * Title bar of the pay pages: back on the left, a title, and a close button on the right. Each
 * part is shown or hidden by the boolean its setter takes.
 */
public class NewTitleBarView extends TitleBarBase {
    private TextView rightView;

    public NewTitleBarView(Context context) {
        super(context);
        init(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        titleView.setSingleLine(true);

        // makeButton returns the button as GONE, and it stays hidden until setRightButton shows
        // it.
        rightView = makeButton(context, "mumu_sdk_title_close");
        // Pinned to the end edge, mirroring the back button at the start edge.
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }


    public void setBackButton(boolean show, View.OnClickListener listener) {
        // The listener is replaced even when show is false, so it is already in place when a later
        // call shows the button.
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
