/*
 * Shows a short HTML text banner as a panel window at the top of an activity and removes it after
 * a given delay. The constructors inflate the banner layout into this FrameLayout and keep its
 * text view. showToast builds the view, sets its text, adds it through the activity's window
 * manager and posts its own removal on the view. The window takes neither touches nor focus, so
 * input goes to the activity beneath it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

public class DefendWarningToast extends FrameLayout {
    /**
     * Found once in the constructor; setText relies on it, so the inflated layout must contain the
     * text id.
     */
    private TextView textView;

    public DefendWarningToast(Context context) {
        this(context, null);
    }

    public DefendWarningToast(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefendWarningToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the layout's children directly to this FrameLayout.
        LayoutInflater.from(context).inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_child_defend_warning_toast"), this);
        textView = (TextView) findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_toast_text"));
    }

    public static void showToast(Activity activity, String text, long duration) {
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final DefendWarningToast toast = new DefendWarningToast(activity);
        toast.setText(text);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // A panel window is bound to the activity's window token; if that token is no longer
        // valid, addView throws BadTokenException, which is caught below.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP;

        // With no window manager nothing is shown and no removal is posted.
        if (windowManager != null) {
            try {
                windowManager.addView(toast, layoutParams);
                // Removal runs on the toast's own handler after duration ms, outside this try
                // block. A toast whose window was already closed with the activity is skipped.
                toast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (toast.isAttachedToWindow()) {
                            windowManager.removeView(toast);
                        }
                    }
                }, duration);
            } catch (WindowManager.BadTokenException e) {
                ErrorLogger.logWarning("defend warning toast show failed : " + e);
            }
        }
    }

    public void setText(String text) {
        // The text is parsed as HTML, so tags render as formatting and literal angle brackets must
        // be escaped by the caller.
        textView.setText(Html.fromHtml(text));
    }
}
