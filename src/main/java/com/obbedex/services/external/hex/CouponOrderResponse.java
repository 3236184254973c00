/*
 * Models the JSON body of a coupon order response: annotated fields map JSON keys to an order info
 * object and a count of usable coupons, on top of what BaseResponse carries. The nested
 * CouponOrderInfo holds the order prices and the applied coupon. Its update method copies every
 * field from another instance, so one object can be refreshed in place.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 订单响应
 */
public class CouponOrderResponse extends BaseResponse {

    @JsonField("order_info")
    @Exported
    private CouponOrderInfo orderInfo;

    /**
     * Primitive int, so it reads 0 until a value is assigned.
     */
    @JsonField("usable_coupon_cnt")
    @Exported
    private int usableCount;

    public CouponOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public int getUsableCount() {
        return usableCount;
    }

    /**
     * Prices and coupon amounts are plain ints in whatever unit the server sends; nothing here
     * converts or checks them.
     */
    public static class CouponOrderInfo implements Serializable {

        /**
         * 原价
         */
        @JsonField("order_price")
        @Exported
        private int orderPrice;

        /**
         * 应付
         */
        @JsonField("should_pay")
        @Exported
        private int shouldPay;

        /**
         * 用户优惠券ID
         */
        @JsonField("user_coupon_id")
        @Exported
        private String couponId;

        /**
         * 优惠券优惠面额
         */
        @JsonField("coupon_par")
        @Exported
        private int couponPar;

        /**
         * 优惠券抵扣金额
         */
        @JsonField("coupon_rebate")
        @Exported
        private int deductPrice;

        /**
         * 优惠券名称
         */
        @JsonField("coupon_name")
        @Exported
        private String couponName;

        public String getCouponId() {
            return couponId;
        }

        public String getCouponName() {
            return couponName;
        }

        public int getCouponPar() {
            return couponPar;
        }

        public int getDeductPrice() {
            return deductPrice;
        }

        public int getOrderPrice() {
            return orderPrice;
        }

        public int getShouldPay() {
            return shouldPay;
        }


        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public void setCouponPar(int couponPar) {
            this.couponPar = couponPar;
        }

        public void setDeductPrice(int deductPrice) {
            this.deductPrice = deductPrice;
        }

        public void setOrderPrice(int orderPrice) {
            this.orderPrice = orderPrice;
        }

        public void setShouldPay(int shouldPay) {
            this.shouldPay = shouldPay;
        }

        /**
         * A null argument leaves this object unchanged; otherwise all six fields are overwritten,
         * including with null or 0 from the source, so a sparse source clears existing values.
         */
        public void update(CouponOrderInfo couponOrderInfo) {
            if (couponOrderInfo == null){
                return;
            }

            setCouponId(couponOrderInfo.getCouponId());
            setCouponName(couponOrderInfo.getCouponName());
            setCouponPar(couponOrderInfo.getCouponPar());
            setDeductPrice(couponOrderInfo.getDeductPrice());
            setOrderPrice(couponOrderInfo.getOrderPrice());
            setShouldPay(couponOrderInfo.getShouldPay());
        }
    }
}
