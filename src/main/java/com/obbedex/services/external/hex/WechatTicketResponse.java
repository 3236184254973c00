/*
 * Response whose data object, mapped from the JSON "data" field, carries a url and a ticket; both
 * getters return null when data is absent instead of throwing.
 */
package com.obbedex.services.external.hex;

public class WechatTicketResponse extends BaseResponse {

    @JsonField("data")
    @Exported
    public WechatTicketData data;

    public String getQrcodeUrl() {
        return data == null ? null : data.wechatUrl;
    }

    public String getWechatTicket() {
        return data == null ? null : data.wechatTicket;
    }

    public static class WechatTicketData {

        @JsonField("url")
        @Exported
        public String wechatUrl;

        @JsonField("ticket")
        @Exported
        public String wechatTicket;
    }
}
