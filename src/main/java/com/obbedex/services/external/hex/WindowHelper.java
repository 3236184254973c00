/*
 * Static helper with a private constructor, so it is never instantiated. setup only changes the
 * soft-input mode of the window, and it ignores a null activity or a null window.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up for pages with input fields.
 */
public class WindowHelper {

    private WindowHelper() {
    }

    /**
     * The window resizes for the keyboard, so the focused field stays visible.
     */
    public static void setup(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
