/*
 * Callback through which the result of creating a matrix order is delivered.
 */
package com.obbedex.services.external.hex;

/**
 * Receives one MatrixOrderResult per call.
 */
public interface OrderCreatedListener {
    void onResult(MatrixOrderResult result);
}
