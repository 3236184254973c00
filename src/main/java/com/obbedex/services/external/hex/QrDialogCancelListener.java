/*
 * Handles cancelling the QR payment dialog. It reports code 3 through the owning runnable's
 * MatrixPayBase and callback, then dismisses the dialog when one is passed.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;

class QrDialogCancelListener implements QrDialog.CancelListener {
    final QrDialogRunnable owner;

    QrDialogCancelListener(final QrDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        SdkLog.info("dialog cancel");
        this.owner.outer.notifyPayResult(this.owner.context, 3, "取消支付", "", this.owner.callback);
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
