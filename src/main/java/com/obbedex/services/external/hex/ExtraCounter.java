/*
 * A BaseCounter with a public integer count field added.
 */
package com.obbedex.services.external.hex;

public class ExtraCounter extends BaseCounter {

    public int count;
}
