/*
 * Three JSON keys mapped onto public fields. The content field holds HTML that is meant to be
 * rendered, not shown as plain text.
 */
package com.obbedex.services.external.hex;

/**
 * The user agreement and privacy notice shown at init: when it was last shown, the privacy page
 * and the notice text (HTML).
 */
public class ConfigResponse extends BaseResponse {
    @Exported
    @JsonField("last_show_time")
    public long lastShowTime;

    @Exported
    @JsonField("privacy_url")
    public String privacyUrl;

    @Exported
    @JsonField("content")
    public String content;
}
