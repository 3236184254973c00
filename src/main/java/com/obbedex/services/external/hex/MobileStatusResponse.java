/*
 * Response holding an error count, remaining chances and a ticket, mapped from JSON fields.
 */
package com.obbedex.services.external.hex;

public class MobileStatusResponse extends BaseResponse {
    @Exported
    @JsonField("error_count")
    public int errorCount;

    @Exported
    @JsonField("remain_chance")
    public int remainChance;

    @Exported
    @JsonField("ticket")
    public String ticket;
}
