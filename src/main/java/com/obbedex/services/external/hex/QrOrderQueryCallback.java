/*
 * Handles one round of QR polling results from queryMatrixOrder. It picks the entry whose order id
 * and app order id both match the polled order and maps its status. Status 4 reports success (code
 * 1), 3 reports failure and 2 reports timeout (both code 0), and -1 reports unknown (code 2); each
 * of these dismisses the dialog. Any other status schedules another round through QrRetryRunnable
 * on the UI thread, which needs an Activity context. A missing, empty or non-matching list
 * dismisses the dialog and reports unknown.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.Iterator;
import java.util.List;

class QrOrderQueryCallback implements ListResultCallback {
    final QrPollRunnable owner;

    QrOrderQueryCallback(final QrPollRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResults(final List<ExtraCounter> orderResEntityList) {
        SdkLog.info("orderResEntityList size :" + (orderResEntityList != null ? orderResEntityList.size() : 0));
        boolean orderFound = false;
        if (orderResEntityList != null && !orderResEntityList.isEmpty()) {
            final Iterator<ExtraCounter> iterator = orderResEntityList.iterator();
            ExtraCounter ors;
            while (iterator.hasNext()) {
                ors = iterator.next();
                // Both ids must match, so an equal order id with a different app order id is not
                // treated as this order.
                if (this.owner.orderResult.orderId.equals(ors.orderId) && this.owner.orderResult.appOrderId.equals(ors.appOrderId)) {
                    if (4 == ors.count) {
                        this.owner.dialog.dismiss();
                        this.owner.outer.notifyPayResult(this.owner.context, 1, "支付成功", "", this.owner.callback);
                    } else if (3 == ors.count) {
                        this.owner.dialog.dismiss();
                        this.owner.outer.notifyPayResult(this.owner.context, 0, "支付失败", "", this.owner.callback);
                    } else if (2 == ors.count) {
                        this.owner.dialog.dismiss();
                        this.owner.outer.notifyPayResult(this.owner.context, 0, "支付超时", "", this.owner.callback);
                    } else if (-1 == ors.count) {
                        this.owner.dialog.dismiss();
                        this.owner.outer.notifyPayResult(this.owner.context, 2, "支付结果未知", "", this.owner.callback);
                    } else {
                        ((Activity) this.owner.context).runOnUiThread(new QrRetryRunnable(this));
                    }
                    // Set for any matching entry, including one that schedules a retry, so the
                    // unknown report below is skipped.
                    orderFound = true;
                    break;
                }
            }

            if (orderFound) {
                return;
            }
        }
        this.owner.dialog.dismiss();
        this.owner.outer.notifyPayResult(this.owner.context, 2, "支付结果未知", "", this.owner.callback);
    }
}
