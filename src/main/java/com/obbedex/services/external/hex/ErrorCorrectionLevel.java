package com.obbedex.services.external.hex;

/**
 * QR error correction levels, lowest (L) to highest (H).
 */
public enum ErrorCorrectionLevel {
    L,
    M,
    Q,
    H
}
