/*
 * Reads a Java system property afresh on every call to tell callers whether the host emulator's
 * own input method and link bridge are present.
 */
package com.obbedex.services.external.hex;

/**
 * Features of the host emulator: its own input method and a browser bridge that opens links on
 * the host. A plain device has none of them. The Java system property "mumu.sdk.emulator" set to
 * "true" declares that the SDK runs inside that emulator.
 */
public class ImeSupport {

    private ImeSupport() {
    }

    /**
     * The host IME places itself, so the SDK does not shift its dialogs for the keyboard, and
     * links can be opened on the host.
     */
    public static boolean isImeSupported() {
        // Boolean.getBoolean is true only for the value "true" in any case; an unset property
        // gives false.
        return Boolean.getBoolean("mumu.sdk.emulator");
    }
}
