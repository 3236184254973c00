/*
 * Parsed answer holding an order id both at the top level and inside data, plus the integer
 * counters sent as error_count and remain_chance.
 */
package com.obbedex.services.external.hex;

public class CoinPayOrderResponse extends BaseResponse {

    @Exported
    @JsonField("data")
    public OrderData data;

    @Exported
    @JsonField("orderid")
    public String orderId;

    @Exported
    @JsonField("error_count")
    public int errorCount;

    @Exported
    @JsonField("remain_chance")
    public int remainChance;

    public static class OrderData {

        @Exported
        @JsonField("orderid")
        public String orderId;
    }
}
