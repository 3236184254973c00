/*
 * Declares what a payment handler must accept: a start call with an init callback, order creation
 * that reports through a result callback and validator, and cancel and close notices.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public interface OrderActionHandler {
    void startAction(Context context, InitCallback initCallback);

    void createMatrixOrder(Context context, PayChannel payChannel, String appOrder, double payMoney, String currencyCode, String productId, String productName, PayExtra payExtra, ResultCallback resultCallback, Validator validator);

    void onPayCancelled();

    void onPayClosed();
}
