/*
 * Implemented by the game and registered once. MuMuApiCallbackHandler calls onLogout before
 * posting its own account-change event.
 */
package com.obbedex.services.external;

/**
 * Events the game did not ask for. onLogout codes: 201 logout call, 202 screen-time warning,
 * 203 account switch, 204 user center, 205 invalid token.
 */
public interface MuMuGlobalEventCallback {
    void isShowingSdkUI(boolean showing);

    void onLogout(int code);
}
