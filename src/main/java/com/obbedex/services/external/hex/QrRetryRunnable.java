/*
 * Starts the next QR polling round from the UI thread through pollQrPayment, which ends the loop
 * if the dialog has closed.
 */
package com.obbedex.services.external.hex;

class QrRetryRunnable implements Runnable {
    final QrOrderQueryCallback owner;

    QrRetryRunnable(final QrOrderQueryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.outer.pollQrPayment(this.owner.owner.dialog, this.owner.owner.context,
                this.owner.owner.orderResult,
                this.owner.owner.callback);
    }
}
