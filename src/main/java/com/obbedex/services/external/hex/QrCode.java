package com.obbedex.services.external.hex;

/**
 * An encoded QR symbol; QrCodeWriter only needs its module grid.
 */
public final class QrCode {
    private final ByteMatrix matrix;

    QrCode(ByteMatrix matrix) {
        this.matrix = matrix;
    }

    public ByteMatrix getMatrix() {
        return matrix;
    }
}
