/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.external;

public interface MuMuLoginCallback {
    void onEvent(MuMuLoginInfo info);
}
