/*
 * Maps the user's coupon list from the "items" key into read-only CouponInfo entries, each reached
 * through getters over private fields.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's coupons (user/coupons).
 */
public class TicketListResponse extends BaseResponse {
    @Exported
    @JsonField("items")
    private ArrayList<CouponInfo> items;

    /**
     * Returns the mapped list itself, or null when the answer had no items.
     */
    public ArrayList<CouponInfo> getItems() {
        return items;
    }

    /**
     * One coupon. Amounts are in fen; status 1 unused, 2 used, 3 expired; expiredTime in seconds.
     */
    public static class CouponInfo implements Serializable {
        @Exported
        @JsonField("user_coupon_id")
        private String userCouponId;

        @Exported
        @JsonField("coupon_name")
        private String couponName;

        @Exported
        @JsonField("coupon_par")
        private int couponPar;

        @Exported
        @JsonField("threshold")
        private int threshold;

        @Exported
        @JsonField("status")
        private int status;

        /**
         * In seconds, so it needs multiplying by 1000 before use as Java milliseconds.
         */
        @Exported
        @JsonField("expired_time")
        private long expiredTime;

        public String getUserCouponId() {
            return userCouponId;
        }

        public String getCouponName() {
            return couponName;
        }

        public int getCouponPar() {
            return couponPar;
        }

        public int getThreshold() {
            return threshold;
        }

        public int getStatus() {
            return status;
        }

        public long getExpiredTime() {
            return expiredTime;
        }
    }
}
