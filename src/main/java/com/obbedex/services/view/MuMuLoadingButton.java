/*
 * A Button with a loading flag: startLoading saves the current text and shows the loading label,
 * stopLoading puts the saved text back, and performClick refuses clicks in between.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obbedex.services.activity.ResourceHelper;

/**
 * Submit button with a loading state: while loading it ignores clicks and shows the loading text;
 * stopping restores the text it had before.
 */
public class MuMuLoadingButton extends Button {
    private boolean loading = false;
    private CharSequence savedText;

    public MuMuLoadingButton(Context context) {
        super(context);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        // Repeated calls are ignored so that savedText is not overwritten with the loading label.
        if (loading) {
            return;
        }
        loading = true;
        savedText = getText();
        int textId = ResourceHelper.getResourceId("string", "mumu_sdk_loading");
        if (textId != 0) {
            setText(textId);
        }
    }

    public void stopLoading() {
        // Without an earlier startLoading there is no saved text to restore, so nothing changes.
        if (!loading) {
            return;
        }
        loading = false;
        setText(savedText);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean performClick() {
        // Returns false without running the click listener; the button stays enabled and looks
        // normal while loading.
        if (loading) {
            return false;
        }
        return super.performClick();
    }
}
