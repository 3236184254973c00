/*
 * Runtime-retained annotation for method parameters, carrying an alias name in value and an
 * encoded flag that defaults to false.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数别名
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamAlias {
	String value();
	boolean encoded() default false;
}
