package com.obbedex.services.external.hex;

/**
 * Hint keys QrCodeWriter reads: the error correction level name and the quiet zone in modules.
 */
public enum EncodeHintType {
    ERROR_CORRECTION,
    MARGIN
}
