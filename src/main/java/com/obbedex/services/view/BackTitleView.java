package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obbedex.services.activity.ResourceHelper;

/**
 * Back/close bar inflated from mumu_sdk_back_title_view, which holds the ids mumu_sdk_layout_back,
 * mumu_sdk_title_after_back and mumu_sdk_close_btn; pages find those ids and set their listeners.
 */
public class BackTitleView extends FrameLayout {

    public BackTitleView(Context context) {
        super(context);
        init(context);
    }

    public BackTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int layoutId = ResourceHelper.getResourceId("layout", "mumu_sdk_back_title_view");
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
    }

    /**
     * Shows both buttons when true, hides them when false.
     */
    public void setAttrs(boolean showButtons) {
        int visibility = showButtons ? VISIBLE : GONE;
        int backId = ResourceHelper.getResourceId("id", "mumu_sdk_layout_back");
        int closeId = ResourceHelper.getResourceId("id", "mumu_sdk_close_btn");
        if (findViewById(backId) != null) {
            findViewById(backId).setVisibility(visibility);
        }
        if (findViewById(closeId) != null) {
            findViewById(closeId).setVisibility(visibility);
        }
    }
}
