/*
 * A single-method interface that decides whether two strings match, so a lambda can implement it.
 */
package com.obbedex.services.external.hex;

public interface StringPairMatcher {
    boolean matches(String str1, String str2);
}
