/*
 * Server reply for a created payment order. data holds the order id, product fields and notify
 * URL, each read from the JSON key in its @JsonField.
 */
package com.obbedex.services.external.hex;

public class PayOrderResponse extends BaseResponse {

    @Exported
    @JsonField("data")
    public OrderData data;

    public static class OrderData {
        @Exported
        @JsonField("notify_url")
        public String notifyUrl;
        @Exported
        @JsonField("orderid")
        public String orderId;
        @Exported
        @JsonField("product_count")
        public int productCount;
        @Exported
        @JsonField("productid")
        public int productId;
        @Exported
        @JsonField("product_name")
        public String productName;
        /**
         * Held as double; createMixPayOrder sends product_price as a float.
         */
        @Exported
        @JsonField("product_price")
        public double productPrice;
    }
}
