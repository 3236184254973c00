/*
 * Shows a time-limited retention offer from orderInfo alone: order price, rebate and amount to
 * pay, each converted from fen by yuan. couponInfo is never read here.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;

import com.obbedex.services.external.hex.PayRetentionInfo;

/**
 * Retention offer of a time-limited price cut: order price, the saving and what is left to pay.
 * It shows itself only for retention type RETENTION_TYPE_TIME and stays hidden otherwise.
 */
public class PayRetentionTimeLayout extends PayRetentionLayout {

    public PayRetentionTimeLayout(Context context) {
        super(context);
    }

    public PayRetentionTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int retentionType() {
        return PayRetentionInfo.RETENTION_TYPE_TIME;
    }

    @Override
    protected void fill(PayRetentionInfo envelope) {
        PayRetentionInfo.RetentionOrderInfo order = envelope.orderInfo;
        // Without orderInfo all three lines are skipped, yet setEnvelope still makes the empty
        // layout visible because the type matched.
        if (order != null) {
            addLine("mumu_sdk_pay_retention_order_price", yuan(order.orderPrice), 14, 0xFF666666);
            addLine("mumu_sdk_pay_retention_rebate", yuan(order.rebate), 22, 0xFFD93025);
            addLine("mumu_sdk_pay_retention_should_pay", yuan(order.shouldPay), 16, 0xFF333333);
        }
    }
}
