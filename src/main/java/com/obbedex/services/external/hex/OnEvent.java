/*
 * Method-only annotation kept at runtime, so the event name can be read from the marked method by
 * reflection.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public one-parameter method as an EventBus subscriber for the named event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEvent {
    String value();
}
