/*
 * A fixed-size byte grid with one cell per QR module. Cells are stored row by row, so the outer
 * index is y, but get and set take x first.
 */
package com.obbedex.services.external.hex;

/**
 * QR module grid: 1 = dark, 0 = light. The array is indexed [y][x].
 */
public final class ByteMatrix {
    private final byte[][] bytes;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        // Rows first: a matrix 3 wide and 2 high is new byte[2][3].
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return bytes[y][x];
    }

    public void set(int x, int y, boolean value) {
        bytes[y][x] = (byte) (value ? 1 : 0);
    }

    /**
     * Returns the live array rather than a copy, so writing through it changes the matrix.
     */
    public byte[][] getArray() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
