/*
 * Maps an order status reply from JSON. Its data is null until set and holds an order id and an
 * integer status.
 */
package com.obbedex.services.external.hex;

public class OrderStatusResponse extends BaseResponse {
    @Exported
    @JsonField("data")
    public OrderStatusData data;

    public static class OrderStatusData {
        @Exported
        @JsonField("orderid")
        public String orderId;

        @Exported
        @JsonField("status")
        public int status;
    }
}
