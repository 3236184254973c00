/*
 * Maps the screen-time answer's "data" object into Info, holding remaining minutes and an HTML
 * notice. userToken has no JSON mapping and is filled through setUserToken, so a reader can tell
 * which user's answer it is.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * The minor's remaining play time after an upload of screen time. userToken is not from the
 * server: the client notes whose answer this is.
 */
public class ScreenTimeResponse extends BaseResponse {
    /**
     * Read through getScreenTimeInfo; null when the answer has no "data" object.
     */
    @Exported
    @JsonField("data")
    private Info info;

    /**
     * Null until setUserToken is called, since the JSON mapping never touches it.
     */
    private String userToken;

    public Info getScreenTimeInfo() {
        return info;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public static class Info implements Serializable {
        /**
         * Minutes.
         */
        @Exported
        @JsonField("remain_time")
        private long remainTime;

        /**
         * HTML.
         */
        @Exported
        @JsonField("notice")
        private String notice;

        public long getRemainTime() {
            return remainTime;
        }

        public String getNotice() {
            return notice;
        }
    }
}
