/*
 * Adds one public string, paired with the key ticket, to the common response fields.
 */
package com.obbedex.services.external.hex;

/**
 * The verify ticket returned once the user scanned the WeChat verify code.
 */
public class WechatVerifyResponse extends BaseResponse {
    @Exported
    @JsonField("ticket")
    public String wechatTicket;
}
