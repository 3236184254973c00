/*
 * Wraps the server's data object. A non-empty notice string is the message that stops the payment.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Whether a minor may pay this amount: an empty notice allows it.
 */
public class ConsumeLimitResponse extends BaseResponse {
    @Exported
    @JsonField("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @Exported
        @JsonField("notice")
        private String notice;

        public String getNotice() {
            return notice;
        }
    }
}
