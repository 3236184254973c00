package com.obbedex.services.external.hex;

/**
 * Output raster of QrCodeWriter: one boolean per pixel, true = dark.
 */
public final class BitMatrix {
    private final int width;
    private final int height;
    private final boolean[] bits;

    public BitMatrix(int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Both dimensions must be greater than 0");
        }
        this.width = width;
        this.height = height;
        this.bits = new boolean[width * height];
    }

    public boolean get(int x, int y) {
        return bits[y * width + x];
    }

    /**
     * Sets every pixel of the rectangle whose top left corner is (left, top).
     */
    public void setRegion(int left, int top, int regionWidth, int regionHeight) {
        if (top < 0 || left < 0) {
            throw new IllegalArgumentException("Left and top must be nonnegative");
        }
        if (regionHeight < 1 || regionWidth < 1) {
            throw new IllegalArgumentException("Height and width must be at least 1");
        }
        int right = left + regionWidth;
        int bottom = top + regionHeight;
        if (bottom > height || right > width) {
            throw new IllegalArgumentException("The region must fit inside the matrix");
        }
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                bits[y * width + x] = true;
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
