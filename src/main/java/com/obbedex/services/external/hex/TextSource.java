/*
 * getText never returns: throw null raises a NullPointerException on every call.
 */
package com.obbedex.services.external.hex;

public class TextSource {
   public String getText() {
      throw null;
   }
}
