/*
 * Response model adding the payment result code and order id, read from the JSON keys pay_result
 * and order_id, to the base response fields.
 */
package com.obbedex.services.external.hex;

public class PayResultResponse extends BaseResponse {
  @Exported @JsonField("pay_result") public int payResult;
  @Exported @JsonField("order_id") public String orderId; // 订单号
}
