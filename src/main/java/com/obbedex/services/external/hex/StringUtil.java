/*
 * Static string checks only; the private constructor keeps the class from being instantiated.
 */
package com.obbedex.services.external.hex;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * True when any of the values is null or "". No values (or a null array) gives false.
     */
    public static boolean isAnyEmpty(String... values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            // Only null and zero length count; a value of spaces, such as "  ", is not empty.
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
