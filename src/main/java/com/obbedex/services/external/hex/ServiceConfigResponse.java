/*
 * Holds the service configuration reply: an online interval and a config block with feedback
 * content, contact text and an event-report interval, each field bound to its JSON key by
 * annotation.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class ServiceConfigResponse extends BaseResponse {
    @Exported
    @JsonField("online_interval")
    public int onlineInterval;
    @Exported
    @JsonField("config")
    public ServiceConfig config;

    public static class ServiceConfig implements Serializable {
        @Exported
        @JsonField("feedback")
        public FeedbackInfo feedback;
        @Exported
        @JsonField("contacts")
        public String contacts;
        /**
         * ServiceConfigLoader multiplies this by 1000 and stores it only when the result is
         * positive.
         */
        @Exported
        @JsonField("event_report_interval")
        public int eventReportInterval;
    }

    public static class FeedbackInfo implements Serializable {
        @Exported
        @JsonField("type")
        public String type;
        @Exported
        @JsonField("content")
        public String content;
    }
}
