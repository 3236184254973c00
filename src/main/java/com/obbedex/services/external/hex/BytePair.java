/*
 * Holds two byte arrays together; the getters return the exact array references given to the
 * constructor, without copying.
 */
package com.obbedex.services.external.hex;

final class BytePair {
    private final byte[] firstBytes;
    private final byte[] secondBytes;

    BytePair(byte[] firstBytes, byte[] secondBytes) {
        this.firstBytes = firstBytes;
        this.secondBytes = secondBytes;
    }

    public byte[] getFirstBytes() {
        return firstBytes;
    }

    public byte[] getSecondBytes() {
        return secondBytes;
    }
}
