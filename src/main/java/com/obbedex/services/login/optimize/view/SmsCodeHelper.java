package com.obbedex.services.login.optimize.view;

/**
 * Holder of the callback type that the SMS form passes to its "get code" button.
 */
public class SmsCodeHelper {

    /** Told nothing yet: every caller passes null. */
    public interface Callback {
    }
}
