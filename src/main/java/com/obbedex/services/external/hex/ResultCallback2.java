package com.obbedex.services.external.hex;

/**
 * Receives one UpgradeResult per call.
 */
public interface ResultCallback2 {
    void onResult(UpgradeResult result);
}
