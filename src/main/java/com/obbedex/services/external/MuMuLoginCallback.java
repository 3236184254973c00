/*
 * Implemented by the game. MuMuApiCallbackHandler.onLogin passes each login result here.
 */
package com.obbedex.services.external;

/**
 * Login result; code 0 is success.
 */
public interface MuMuLoginCallback {
    void onEvent(MuMuLoginInfo info);
}
