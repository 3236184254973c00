/*
 * After inflation, removes the padding of each direct TextView child and sets its text size to 16
 * through UiScale.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.UiScale;

/**
 * Frame around the login form's submit button; the button (a MuMuLoadingButton with id
 * mumu_sdk_input_button) is its child in the layout. The forms size the frame in UiScale units,
 * so the button's label takes a UiScale size and no padding, to show whole in it.
 */
public class MuMuLoadingButtonLayout2 extends FrameLayout {

    public MuMuLoadingButtonLayout2(Context context) {
        super(context);
    }

    public MuMuLoadingButtonLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are checked, so a TextView nested deeper keeps its padding and
        // size. This runs only after inflation, so a frame built in code with addView gets no
        // adjustment.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                TextView button = (TextView) getChildAt(i);
                button.setPadding(0, 0, 0, 0);
                UiScale.setScaledTextSize(button, 16);
            }
        }
    }
}
