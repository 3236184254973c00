/*
 * Maps a recharge order answer whose payload sits under the "data" key, holding the order id,
 * product fields and the notify url.
 */
package com.obbedex.services.external.hex;

public class RechargeOrderResponse extends BaseResponse {
    /**
     * Initialised to an empty object rather than null.
     */
    @Exported
    @JsonField("data")
    public PayOrderData data = new PayOrderData();

    /**
     * Field types follow the JSON: productId is an int and productPrice a double, so a non-numeric
     * id in the answer does not fit this mapping.
     */
    public static class PayOrderData {
        @Exported
        @JsonField("orderid")
        public String orderId;
        @Exported
        @JsonField("product_name")
        public String productName;
        /**
         * An int here, while PayDataSubmitter sends product ids as strings.
         */
        @Exported
        @JsonField("productid")
        public int productId;
        @Exported
        @JsonField("product_price")
        public double productPrice;
        @Exported
        @JsonField("product_count")
        public int productCount;
        @Exported
        @JsonField("notify_url")
        public String notifyUrl;
    }
}
