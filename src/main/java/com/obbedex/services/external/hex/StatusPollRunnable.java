/*
 * Runs one background status polling round on a worker thread. After a five-second wait it queries
 * the order and passes the list to StatusOrderQueryCallback. The validator is kept so that a retry
 * can check it again before the next round. An interrupted sleep is only logged.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

class StatusPollRunnable implements Runnable {
    final MatrixPayBase outer;
    final MatrixOrderResult orderResult;
    final Context context;
    final ResultCallback callback;
    final Validator validator;

    StatusPollRunnable(final MatrixPayBase outer, final MatrixOrderResult orderResult, final Context context, final ResultCallback callback, final Validator validator) {
        this.outer = outer;
        this.orderResult = orderResult;
        this.context = context;
        this.callback = callback;
        this.validator = validator;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000L);
        } catch (final InterruptedException e) {
            ErrorLogger.logError(e);
        }
        this.outer.queryMatrixOrder(this.orderResult, new StatusOrderQueryCallback(this));
    }
}
