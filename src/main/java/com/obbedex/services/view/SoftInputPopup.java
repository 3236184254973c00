/*
 * A PopupWindow used only to measure: zero width, full height, transparent, and in resize mode so
 * the keyboard shrinks it. Global-layout callbacks on its content view work out the keyboard
 * height from the visible display frame and the decor root height, then pass changes to the
 * listener. setOpen turns reporting on or off and resets the last height, so the first layout
 * after opening always reports. Showing the popup is left to callers.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * An invisible, zero-width, full-height popup that resizes with the soft keyboard. While open it
 * reports the keyboard height and the bottom of the visible area whenever they change.
 */
public class SoftInputPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private final View contentView;
    private OnSoftInputChangeListener listener;
    private boolean open = false;
    /**
     * -1 never equals a computed height, which is always 0 or more, so the next layout always
     * reports.
     */
    private int lastHeight = -1;

    public SoftInputPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = new View(activity);
        setContentView(contentView);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the keyboard resize this window,
        // and that resize is what changes the visible frame.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setOnSoftInputChangeListener(OnSoftInputChangeListener listener) {
        this.listener = listener;
    }

    public void setOpen(boolean open) {
        this.open = open;
        lastHeight = -1;
    }

    @Override
    public void onGlobalLayout() {
        if (!open || listener == null) {
            return;
        }
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        // Keyboard height is the root view height minus the visible bottom, floored at 0. For
        // example, a 1920 root with bottom 1100 gives 820.
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        int softInputHeight = Math.max(0, screenHeight - visible.bottom);
        // Reports only changes, because global layout fires on many layout passes.
        if (softInputHeight != lastHeight) {
            lastHeight = softInputHeight;
            listener.onSoftInputChanged(softInputHeight, visible.bottom);
        }
    }

    public interface OnSoftInputChangeListener {
        void onSoftInputChanged(int softInputHeight, int visibleBottom);
    }
}
