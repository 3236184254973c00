/*
 * Method annotation kept at runtime, so reflection can read a UserApi call's relative path and its
 * use of GET.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The HTTP method GET and the path, relative to the base URL, of a UserApi call.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GET {
    String value();
}
