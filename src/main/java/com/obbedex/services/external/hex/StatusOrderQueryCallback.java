/*
 * Handles one round of background status polling started by startStatusPolling. It maps the status
 * of the entry whose order id and app order id both match. Status 4 reports success (code 1), 3
 * reports failure and 2 reports timeout (both code 0), and -1 reports unknown (code 2). There is
 * no dialog to dismiss, and a missing, empty or non-matching list also reports unknown.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.List;

class StatusOrderQueryCallback implements ListResultCallback {
    final StatusPollRunnable owner;

    StatusOrderQueryCallback(final StatusPollRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResults(final List<ExtraCounter> orderResEntityList) {
        SdkLog.info("orderResEntityList size :" + (orderResEntityList != null ? orderResEntityList.size() : 0));
        boolean orderFound = false;

        if (orderResEntityList != null && !orderResEntityList.isEmpty()) {
            // The first matching entry decides the result. Any status other than 4, 3, 2 or -1
            // schedules StatusRetryRunnable on the UI thread, which requires the context to be an
            // Activity.
            for (ExtraCounter ors : orderResEntityList) {
                if (this.owner.orderResult.orderId.equals(ors.orderId) && this.owner.orderResult.appOrderId.equals(ors.appOrderId)) {
                    if (4 == ors.count) {
                        this.owner.outer.notifyPayResult(this.owner.context, 1, "支付成功", "", this.owner.callback);
                    } else if (3 == ors.count) {
                        this.owner.outer.notifyPayResult(this.owner.context, 0, "支付失败", "", this.owner.callback);
                    } else if (2 == ors.count) {
                        this.owner.outer.notifyPayResult(this.owner.context, 0, "支付超时", "", this.owner.callback);
                    } else if (-1 != ors.count) {
                        ((Activity) this.owner.context).runOnUiThread(new StatusRetryRunnable(this));
                    } else {
                        this.owner.outer.notifyPayResult(this.owner.context, 2, "支付结果未知", "", this.owner.callback);
                    }
                    orderFound = true;
                    break;
                }
            }

            if (orderFound) {
                return;
            }
        }
        this.owner.outer.notifyPayResult(this.owner.context, 2, "支付结果未知", "", this.owner.callback);
    }
}
