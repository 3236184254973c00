package com.obbedex.services.external.hex;

public class OrderStatusResponse extends BaseResponse {
    /**
     * Unlike CoinRechargeResponse.data, this field has no initial value.
     */
    @Exported
    @JsonKey("data")
    public OrderStatusData data;

    public static class OrderStatusData {
        @Exported
        @JsonKey("orderid")
        public String orderId;

        @Exported
        @JsonKey("status")
        public int status;
    }
}
