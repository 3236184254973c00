/*
 * Declares a single yes-or-no check, isValid, for implementing classes to answer.
 */
package com.obbedex.services.external.hex;

public interface Validator {
    boolean isValid();
}
