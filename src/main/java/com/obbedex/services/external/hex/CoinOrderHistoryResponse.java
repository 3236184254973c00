package com.obbedex.services.external.hex;

/**
 * A page of the coin order history; the same shape as the other order history's page.
 */
public class CoinOrderHistoryResponse extends OrderHistoryResponse {
}
