package com.obbedex.services.external.hex;

/**
 * Checked exception with the standard message and cause constructors.
 */
public final class ExternalException extends Exception {
    
    public ExternalException() {
    }
    
    public ExternalException(String message) {
        super(message);
    }
    
    public ExternalException(Throwable cause) {
        super(cause);
    }
}
