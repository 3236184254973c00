/*
 * Drives one payment order from creation to polling. createMatrixOrder asks the base class to
 * create the order and remembers it in lastOrder. It then either hands over the QR link or opens
 * the link in another app, and starts polling. startPay later polls that remembered order again.
 * Results reach the caller through notifyPayResult, using code 4 for a QR link, 0 for a bad link
 * and 2 for an unknown result.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Alipay through the matrix order service. A QR order hands its link to the caller (code 4, link
 * in the third argument); an app or H5 order opens its link. Either way the order status is then
 * polled until it settles or the validator says stop.
 */
public class AliPayChannel extends MatrixPayBase {
    /** The last order created, polled again when a pay page resumes (startPay). */
    private MatrixOrderResult lastOrder;

    @Override
    public void startAction(Context context, InitCallback initCallback) {
        // No setup is needed, so init reports code 1 at once with an empty message.
        notifyInitResult(context, 1, "", null, initCallback);
    }

    @Override
    public void createMatrixOrder(final Context context, final PayChannel payChannel, String appOrder, double payMoney,
                                  String currencyCode, String productId, String productName, PayExtra extra,
                                  final ResultCallback callback, final Validator validator) {
        createMatrixOrder(context, payChannel, appOrder, payMoney, currencyCode, productId, productName, extra, callback,
                new OrderCreatedListener() {
                    @Override
                    public void onResult(MatrixOrderResult result) {
                        // Stored before branching, so startPay can resume this order even when its
                        // link fails to open.
                        lastOrder = result;
                        // The WEIXINQRPAY channel also takes this QR branch.
                        if (payChannel == PayChannel.ALISUPERQRPAY || payChannel == PayChannel.WEIXINQRPAY) {
                            // The caller receives the link and shows it itself. Polling starts
                            // right after.
                            notifyPayResult(context, 4, "", result.orderInfo, callback);
                        } else if (!openPayLink(context, result.orderInfo)) {
                            // A missing or unopenable link ends the attempt with code 0, and no
                            // polling starts.
                            notifyPayResult(context, 0, "支付参数错误", callback);
                            return;
                        }
                        startStatusPolling(context, result, callback, validator);
                    }
                });
    }

    /**
     * Resumes waiting for the last order; with none, the result is unknown (code 2).
     */
    @Override
    public void startPay(Context context, PayChannel payMethod, ResultCallback payCallBack, Validator canOperate) {
        if (lastOrder == null) {
            notifyPayResult(context, 2, "支付结果未知", payCallBack);
            return;
        }
        startStatusPolling(context, lastOrder, payCallBack, canOperate);
    }

    private boolean openPayLink(Context context, String link) {
        // A null or empty link is rejected before parsing.
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // A non-activity context has no task to start in, so NEW_TASK is added. Without it
            // startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        }
    }
}
