/*
 * The element type is CouponOrderResponse.CouponOrderInfo, so a choice item has the same fields as
 * an order coupon.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The coupons that can be chosen for an order (coupons/order_choice_list).
 */
public class CouponChoiceResponse extends BaseResponse {
    @Exported
    @JsonField("items")
    private ArrayList<CouponOrderResponse.CouponOrderInfo> items;

    public ArrayList<CouponOrderResponse.CouponOrderInfo> getItems() {
        return items;
    }
}
