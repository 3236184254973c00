/*
 * Response carrying one coupon info object from its "coupon" JSON field, exposed through getInfo.
 */
package com.obbedex.services.external.hex;

public class CouponResponse extends BaseResponse {

    @JsonField("coupon")
    @Exported
    private TicketListResponse.CouponInfo info;

    public TicketListResponse.CouponInfo getInfo() {
        return info;
    }
}
