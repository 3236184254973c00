/*
 * Supplies a format exception that, unless BaseFormatException.stackTraceEnabled is set, is one
 * shared preallocated instance with an empty stack trace. Throwing it then allocates nothing and
 * captures no trace.
 */
package com.obbedex.services.external.hex;

public final class LightweightException extends BaseFormatException {
    private static final LightweightException sharedInstance = new LightweightException();

    static {
        sharedInstance.setStackTrace(BaseFormatException.EMPTY_STACK_TRACE);
    }

    private LightweightException() {
    }

    private LightweightException(Throwable th) {
        super(th);
    }

    public static LightweightException getFormatInstance() {
        return BaseFormatException.stackTraceEnabled ? new LightweightException() : sharedInstance;
    }

    /**
     * With stack traces off, the cause is dropped, because the shared instance carries none.
     */
    public static LightweightException getFormatInstance(Throwable th) {
        return BaseFormatException.stackTraceEnabled ? new LightweightException(th) : sharedInstance;
    }
}
