/*
 * Shows a confirm dialog and tells the listener whether the account should stay in quick login.
 * The check state lives in a one-element array that the check callback writes and the confirm
 * callback reads.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.DialogUtils;

/**
 * The logout confirmation of the settings page: confirm, with a check that removes the account
 * from quick login on this device (unchecked keeps it).
 */
public class LogoutDialog {

    public interface LogoutDialogListener {
        void onConfirm(boolean keepAccount);
    }

    public static void show(Activity activity, final LogoutDialogListener listener) {
        // A missing or finishing activity gets no dialog, and the listener is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An array because anonymous classes can capture only effectively final locals; it starts
        // true, so confirming without touching the check keeps the account.
        final boolean[] keepAccount = {true};
        DialogUtils.showDialog(activity, 344, activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_exit_login")),
                new DialogUtils.DialogAction() {
                    @Override
                    public void onConfirm() {
                        if (listener != null) {
                            listener.onConfirm(keepAccount[0]);
                        }
                    }
                }, new DialogUtils.DialogCancelAction() {
                    // Cancel tells the listener nothing.
                    @Override
                    public void onCancel() {
                    }
                }, new DialogUtils.DialogCheckAction() {
                    @Override
                    public void onCheckChanged(boolean removeAccount) {
                        // The dialog's check asks to remove the account from quick login.
                        keepAccount[0] = !removeAccount;
                    }
                }, null, null, -1, -1);
    }
}
