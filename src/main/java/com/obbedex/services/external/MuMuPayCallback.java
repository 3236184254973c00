/*
 * Implemented by the game. MuMuApiCallbackHandler.onPay forwards each result here.
 */
package com.obbedex.services.external;

/**
 * Pay result; the code is PayResultState.getCode().
 */
public interface MuMuPayCallback {
    void onFinished(int code);
}
