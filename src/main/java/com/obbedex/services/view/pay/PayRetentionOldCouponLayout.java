/*
 * Shows an old-coupon retention offer: the coupon name and its par value in yuan when couponInfo
 * is present, then the amount to pay when orderInfo is present. Either part may be missing on its
 * own, and with both missing the layout shows empty.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;

import com.obbedex.services.external.hex.PayRetentionInfo;

/**
 * Retention offer for a time-limited coupon the account already holds: the coupon, its value and what the order costs with it.
 * It shows itself only for retention type RETENTION_TYPE_OLD_COUPON and stays hidden otherwise.
 */
public class PayRetentionOldCouponLayout extends PayRetentionLayout {

    public PayRetentionOldCouponLayout(Context context) {
        super(context);
    }

    public PayRetentionOldCouponLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int retentionType() {
        return PayRetentionInfo.RETENTION_TYPE_OLD_COUPON;
    }

    @Override
    protected void fill(PayRetentionInfo envelope) {
        PayRetentionInfo.CouponInfo coupon = envelope.couponInfo;
        if (coupon != null) {
            addLine("mumu_sdk_pay_retention_coupon_name", coupon.couponName, 16, 0xFF333333);
            // parValue is taken as fen, so a parValue of 500 reads as "5.00".
            addLine("mumu_sdk_pay_retention_coupon_par", yuan(coupon.parValue), 22, 0xFFD93025);
        }
        if (envelope.orderInfo != null) {
            addLine("mumu_sdk_pay_retention_should_pay", yuan(envelope.orderInfo.shouldPay), 14, 0xFF666666);
        }
    }
}
