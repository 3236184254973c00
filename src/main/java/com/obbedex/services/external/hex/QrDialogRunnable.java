/*
 * Runs on the UI thread after MatrixPayBase.showQrDialog posts it. It builds a QrDialog for the
 * bitmap with a cancel listener, shows it, and only then calls pollQrPayment. The order matters
 * because pollQrPayment starts a round only while the dialog is showing.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

class QrDialogRunnable implements Runnable {
    final MatrixPayBase outer;
    final Activity activity;
    final Bitmap qrBitmap;
    final Context context;
    final ResultCallback callback;
    final MatrixOrderResult orderResult;

    QrDialogRunnable(final MatrixPayBase outer, final Activity activity, final Bitmap qrBitmap, final Context context, final ResultCallback callback, final MatrixOrderResult orderResult) {
        this.outer = outer;
        this.activity = activity;
        this.qrBitmap = qrBitmap;
        this.context = context;
        this.callback = callback;
        this.orderResult = orderResult;
    }

    @Override
    public void run() {
        SdkLog.info("showQrDialog...");
        final QrDialog dialog = new QrDialog(this.activity, this.qrBitmap, new QrDialogCancelListener(this));
        dialog.show();
        this.outer.pollQrPayment(dialog, this.context, this.orderResult, this.callback);
    }
}
