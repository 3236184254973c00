package com.obbedex.services.external.hex;

/**
 * Barcode formats QrCodeWriter accepts; only QR codes are drawn.
 */
public enum BarcodeFormat {
    QR_CODE
}
