package com.obbedex.services.external.hex;

/**
 * Receives one MatrixOrderResult per call.
 */
public interface ResultCallback2 {
    void onResult(MatrixOrderResult result);
}
