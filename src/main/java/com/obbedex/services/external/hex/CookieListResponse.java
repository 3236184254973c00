package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CookieListResponse extends BaseResponse {

    /**
     * Read from the JSON key "cookies".
     */
    @JsonKey("cookies")
    @Exported
    public ArrayList<WebToken> web_tokens;

    public static class WebToken {

        @JsonKey("value")
        @Exported
        public String all;

        @JsonKey("domain")
        @Exported
        public String domain;
    }
}
