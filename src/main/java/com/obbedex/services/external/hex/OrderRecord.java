/*
 * Holds one order entry parsed from JSON. Each public field maps to the snake_case key in its
 * JsonField annotation, and every field is marked Exported.
 */
package com.obbedex.services.external.hex;

public class OrderRecord {

  @Exported
  @JsonField(value = "occurred_time")
  public String occurredTime;

  @Exported
  @JsonField(value = "product_name")
  public String productName;

  @Exported
  @JsonField(value = "pay_method")
  public String payMethod;

  @Exported
  @JsonField(value = "order_price")
  public double orderPrice;

  @Exported
  @JsonField(value = "coin")
  public int coin;

  @Exported
  @JsonField(value = "status")
  public int status;

  @Exported
  @JsonField(value = "order_type")
  public int orderType;

  @Exported
  @JsonField(value = "order_pay_type")
  public int orderPayType;

}
