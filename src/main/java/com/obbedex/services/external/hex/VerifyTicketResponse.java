package com.obbedex.services.external.hex;

/**
 * The type UserApi declares for the verify calls; a TicketResponse.
 */
public class VerifyTicketResponse extends TicketResponse {
}
