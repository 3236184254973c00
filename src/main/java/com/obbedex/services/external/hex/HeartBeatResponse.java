/*
 * Heartbeat answer: the nested data object carries ttl, read from "data" and then "ttl".
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class HeartBeatResponse extends BaseResponse {
    @Exported
    @JsonField("data")
    public Data data;

    public static class Data implements Serializable {
        /**
         * Seconds until the next heartbeat.
         */
        @Exported
        @JsonField("ttl")
        public int ttl;
    }
}
