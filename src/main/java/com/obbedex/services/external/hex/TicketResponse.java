/*
 * Maps the single "ticket" string that the next verification step presents.
 */
package com.obbedex.services.external.hex;

/**
 * A verification ticket for the next step (password change, mobile change, ...).
 */
public class TicketResponse extends BaseResponse {
    @Exported
    @JsonField("ticket")
    public String ticket;
}
