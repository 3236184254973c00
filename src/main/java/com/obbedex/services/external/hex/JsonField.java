/*
 * Marks a field with its JSON key; runtime retention lets the mapper find it by reflection, and
 * only fields may carry it.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key of a field that JsonMapper reads and writes (together with Exported).
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
    String value();
}
