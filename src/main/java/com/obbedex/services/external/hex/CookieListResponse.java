/*
 * Response body holding a list of web tokens, each a value with its domain, read from the
 * "cookies" JSON array.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CookieListResponse extends BaseResponse {

    @JsonField("cookies")
    @Exported
    public ArrayList<WebToken> webTokens;

    public static class WebToken {

        @JsonField("value")
        @Exported
        public String value;

        @JsonField("domain")
        @Exported
        public String domain;
    }
}
