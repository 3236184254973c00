/*
 * Builds and shows a two-button AlertDialog on the given activity. Only the positive button
 * reaches the caller, through ConfirmCallback; cancel has no listener and just closes the dialog.
 * Calls on a null or finishing activity are ignored, and any failure while building or showing is
 * logged rather than thrown.
 */
package com.obbedex.services.external.hex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.obbedex.services.activity.ResourceHelper;

/**
 * Asks the user to confirm un-binding WeChat from the account.
 */
public class ConfirmDialogHelper {

    public static void show(FragmentActivity activity, final ConfirmCallback callback) {
        // A finishing activity can no longer host a new dialog window, so that case returns before
        // building anything.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(ResourceHelper.getResourceId("string", "mumu_sdk_unbind_wechat_confirm"))
                    .setPositiveButton(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A null callback is allowed; the confirm button then only closes the
                            // dialog.
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
