/*
 * An exception base that keeps only a shared empty trace and a global switch, and whose
 * constructors just forward an optional cause.
 */
package com.obbedex.services.external.hex;

/**
 * Base of exceptions that are thrown often and cheaply: unless stackTraceEnabled is set,
 * subclasses hand out one shared instance with an empty stack trace.
 */
public abstract class BaseFormatException extends Exception {
    protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    /**
     * Static and mutable, so setting it changes the behaviour of every subclass at once.
     */
    protected static boolean stackTraceEnabled = false;

    protected BaseFormatException() {
    }

    protected BaseFormatException(Throwable cause) {
        super(cause);
    }
}
