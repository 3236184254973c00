/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DJ_ProgressUtil {

    private DJ_ProgressUtil() {
    }

    /**
     * Shows a cancelable spinner with the message; cancelling it calls the listener.
     */
    public static ProgressDialog showByString(Context context, String message,
                                              DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Null-safe; a dialog no longer showing is left alone.
     */
    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // The window may already be gone with its activity.
            }
        }
    }
}
