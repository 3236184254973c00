/*
 * Shows a new-coupon retention offer as up to three lines: the coupon's discount and name when
 * couponInfo is present, then the order's amount to pay when orderInfo is present. With both
 * absent the layout is still made visible, just with no lines.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;

import com.obbedex.services.external.hex.PayRetentionInfo;

/**
 * Retention offer of a new discount coupon: the discount and the coupon name, and the price with it.
 * It shows itself only for retention type RETENTION_TYPE_NEW_COUPON and stays hidden otherwise.
 */
public class PayRetentionNewCouponLayout extends PayRetentionLayout {

    public PayRetentionNewCouponLayout(Context context) {
        super(context);
    }

    public PayRetentionNewCouponLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int retentionType() {
        return PayRetentionInfo.RETENTION_TYPE_NEW_COUPON;
    }

    @Override
    protected void fill(PayRetentionInfo envelope) {
        PayRetentionInfo.CouponInfo coupon = envelope.couponInfo;
        if (coupon != null) {
            // The discount goes in as the plain string of getDiscountFloat, with no formatting,
            // unlike the yuan amounts.
            addLine("mumu_sdk_pay_retention_discount", String.valueOf(coupon.getDiscountFloat()), 22, 0xFFD93025);
            addLine("mumu_sdk_pay_retention_coupon_name", coupon.couponName, 16, 0xFF333333);
        }
        if (envelope.orderInfo != null) {
            addLine("mumu_sdk_pay_retention_should_pay", yuan(envelope.orderInfo.shouldPay), 14, 0xFF666666);
        }
    }
}
