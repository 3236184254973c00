package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around the login form's submit button; the button (a MuMuLoadingButton with id
 * mumu_sdk_input_button) is its child in the layout.
 */
public class MuMuLoadingButtonLayout2 extends FrameLayout {

    public MuMuLoadingButtonLayout2(Context context) {
        super(context);
    }

    public MuMuLoadingButtonLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
