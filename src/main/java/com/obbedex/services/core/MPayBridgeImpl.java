/*
 * Static-only holder whose isSupport check always returns false, and whose private constructor
 * keeps it from being instantiated.
 */
package com.obbedex.services.core;

/**
 * Bridge to a pay-app host that lends its own account to the SDK. Outside such a host there is
 * nothing to bridge to.
 */
public class MPayBridgeImpl {

    private MPayBridgeImpl() {
    }

    public static boolean isSupport() {
        return false;
    }
}
