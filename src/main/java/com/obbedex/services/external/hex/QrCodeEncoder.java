/*
 * Turns a string into a QR code bitmap in two steps: zxing's QRCodeWriter builds a BitMatrix of
 * dark and light modules, then each cell becomes one ARGB pixel, black for set and white for
 * clear. Any failure is logged and turned into a null return rather than thrown.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws a link as a black-on-white QR code bitmap of the given size.
 */
public class QrCodeEncoder {

    /**
     * Returns null when the link is empty or cannot be encoded.
     */
    public static Bitmap encode(String url, int width, int height) {
        try {
            // The writer throws for empty contents, and that lands in the catch below.
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, null);
            // Sizes come from the matrix, not from width and height, because the writer can return
            // a larger matrix when the requested size is too small for the code.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            // One int per pixel in row-major order; a 300 by 300 matrix gives 90000 entries, and
            // pixel (x, y) sits at y * w + x.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
