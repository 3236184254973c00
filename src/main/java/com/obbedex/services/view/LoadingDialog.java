/*
 * Builds the dialog in code as a rounded dark panel with a ProgressBar and a white message, set in
 * a window whose own background is transparent. All the static show overloads end in the private
 * show(Context, String), which builds the dialog, shows it and returns it.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.external.hex.ErrorLogger;

/**
 * A modal, non-cancelable spinner with a message. It is shown at once and returned; the caller
 * dismisses it when its request ends.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because the platform does not accept window features
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a tap outside closes it; only the caller's dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6333333);
        bg.setCornerRadius(8 * density);
        content.setBackgroundDrawable(bg);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(pad, 0, 0, 0);
        text.setText(message);
        content.addView(text);
        setContentView(content);
        // A transparent window background, so only the rounded panel shows and not the default
        // dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static LoadingDialog show(Activity activity, String message) {
        // The cast makes this call resolve to show(Context, String); without it, the call would
        // resolve to this same method and recurse.
        return show((Context) activity, message);
    }

    public static LoadingDialog show(Context context, int resId) {
        String message = null;
        // With no context, or with a resource id of 0, the message stays null and the text view
        // shows nothing.
        if (context != null && resId != 0) {
            message = context.getString(resId);
        }
        return show(context, message);
    }

    private static LoadingDialog show(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return dialog;
    }
}
