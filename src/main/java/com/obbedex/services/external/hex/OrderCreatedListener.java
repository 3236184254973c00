package com.obbedex.services.external.hex;

/**
 * Receives one UpgradeResult per call.
 */
public interface OrderCreatedListener {
    void onResult(UpgradeResult result);
}
