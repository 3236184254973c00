/*
 * Runs one QR polling round on a worker thread. It waits five seconds, then queries the order and
 * hands the list to QrOrderQueryCallback. An interrupted sleep is only logged, and the query still
 * runs at once.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

class QrPollRunnable implements Runnable {
    final MatrixPayBase outer;
    final MatrixOrderResult orderResult;
    final QrDialog dialog;
    final Context context;
    final ResultCallback callback;

    QrPollRunnable(final MatrixPayBase outer, final MatrixOrderResult orderResult, final QrDialog dialog, final Context context, final ResultCallback callback) {
        this.outer = outer;
        this.orderResult = orderResult;
        this.dialog = dialog;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000L);
        } catch (final InterruptedException e) {
            ErrorLogger.logError(e);
        }
        this.outer.queryMatrixOrder(this.orderResult, new QrOrderQueryCallback(this));
    }
}
