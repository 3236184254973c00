/*
 * Maps the retention answer onto fields plus two nested holders, one for the coupon and one for
 * the order's prices. needPayRetention reads the private flag, and retentionType is compared
 * against the three constants to pick the offer. The outer class and both nested classes are
 * Serializable, so the whole answer can be written out as one object.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Answer of order/payment/retention: whether to show a retention offer when the user leaves a pay
 * page, and which one (a coupon the user has, a new coupon, or a time-limited offer).
 */
public class PayRetentionInfo extends BaseResponse implements Serializable {
    public static final int RETENTION_TYPE_OLD_COUPON = 1;
    public static final int RETENTION_TYPE_NEW_COUPON = 2;
    public static final int RETENTION_TYPE_TIME = 3;

    /**
     * Private and read only through needPayRetention; false when the answer omits it, as the
     * boolean default.
     */
    @Exported
    @JsonField("need_retention")
    private boolean needRetention;

    /**
     * Meant to hold one of the RETENTION_TYPE constants; a missing value leaves 0, which matches
     * none of them.
     */
    @Exported
    @JsonField("retention_type")
    public int retentionType;

    @Exported
    @JsonField("retention_title")
    public String retentionTitle;

    @Exported
    @JsonField("coupon_info")
    public CouponInfo couponInfo;

    @Exported
    @JsonField("order_info")
    public RetentionOrderInfo orderInfo;

    public boolean needPayRetention() {
        return needRetention;
    }

    public static class CouponInfo implements Serializable {
        @Exported
        @JsonField("user_coupon_id")
        public String userCouponId;

        @Exported
        @JsonField("coupon_name")
        public String couponName;

        @Exported
        @JsonField("par_value")
        public int parValue;

        /**
         * Kept as a double from the JSON; getDiscountFloat narrows it to float, so digits beyond
         * float precision are dropped.
         */
        @Exported
        @JsonField("discount")
        private double discount;

        public float getDiscountFloat() {
            return (float) discount;
        }
    }

    /**
     * Prices in fen: the order price, the coupon's deduction and what is left to pay.
     */
    public static class RetentionOrderInfo implements Serializable {
        @Exported
        @JsonField("order_price")
        public int orderPrice;

        @Exported
        @JsonField("rebate")
        public int rebate;

        @Exported
        @JsonField("should_pay")
        public int shouldPay;
    }
}
