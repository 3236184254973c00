/*
 * Annotation kept at runtime, so it can be read by reflection from a UserApi method's parameters;
 * its value is the key that argument is sent under in the JSON body.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the request-body key of a UserApi parameter (a JSON body: the whole body is sent as JSON).
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Body {
    String value();
}
