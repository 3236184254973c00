/*
 * Starts the next status polling round from the UI thread through startStatusPolling, which checks
 * the validator again before it starts.
 */
package com.obbedex.services.external.hex;

class StatusRetryRunnable implements Runnable {
    final StatusOrderQueryCallback owner;

    StatusRetryRunnable(final StatusOrderQueryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.outer.startStatusPolling(this.owner.owner.context, this.owner.owner.orderResult,
                this.owner.owner.callback,
                this.owner.owner.validator);
    }
}
