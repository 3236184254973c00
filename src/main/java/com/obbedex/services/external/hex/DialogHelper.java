/*
 * Shows AlertDialogs on a FragmentActivity with their message taken from a string resource. show
 * reports the user's choice through ConfirmListener, while showWarning only informs. Both return
 * quietly on a null or finishing activity, and both log instead of throwing if building or showing
 * fails.
 */
package com.obbedex.services.external.hex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.obbedex.services.activity.ResourceHelper;

/**
 * Warning dialogs of the account pages: one with confirm and cancel, one with OK only.
 */
public class DialogHelper {

    public static void show(FragmentActivity activity, int messageRes, final ConfirmListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // The dialog is not cancelable, so back and outside taps cannot close it. The user
            // must pick a button, and each button calls exactly one listener method.
            new AlertDialog.Builder(activity)
                    .setMessage(messageRes)
                    .setCancelable(false)
                    .setPositiveButton(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A null listener is allowed; the dialog still shows and both buttons
                            // just close it.
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public static void showWarning(FragmentActivity activity, int messageRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // Unlike show, this dialog is cancelable, and its only button has no listener, so it
            // just dismisses.
            new AlertDialog.Builder(activity)
                    .setMessage(messageRes)
                    .setPositiveButton(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm"), null)
                    .show();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }
}
