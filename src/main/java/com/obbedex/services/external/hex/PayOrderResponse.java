package com.obbedex.services.external.hex;

public class PayOrderResponse extends BaseResponse {

    @Exported
    @k("data")
    public OrderData data;

    public static class OrderData {
        @Exported
        @k("notify_url")
        public String notifyUrl;
        @Exported
        @k("orderid")
        public String orderId;
        @Exported
        @k("product_count")
        public int productCount;
        /**
         * Read as an int, although createMixPayOrder sends productid as a String.
         */
        @Exported
        @k("productid")
        public int productId;
        @Exported
        @k("product_name")
        public String productName;
        /**
         * A double here, while the request sends product_price as a float.
         */
        @Exported
        @k("product_price")
        public double product_price;
    }
}
