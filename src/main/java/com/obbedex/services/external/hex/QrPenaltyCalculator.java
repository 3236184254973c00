/*
 * Scores a QR module matrix with four penalty terms and supplies the eight mask predicates. Every
 * scorer reads matrix.getArray() as [row][column], treats a cell equal to 1 as set, and returns a
 * non-negative total. runPenalty adds the row and column passes of directionRunPenalty, while
 * blockPenalty, finderPatternPenalty and darkRatioPenalty each walk the matrix themselves. The
 * class keeps no state, so the methods can be called in any order. getMaskBit does not read the
 * matrix; it answers, per cell position, whether a given mask pattern selects that cell.
 */
package com.obbedex.services.external.hex;

final class QrPenaltyCalculator {
    // Penalty for runs of five or more equal cells along rows (horizontal) or columns.
    private static int directionRunPenalty(ByteMatrix matrix, boolean horizontal) {
        byte[][] array = matrix.getArray();
        int outerSize = horizontal ? matrix.getHeight() : matrix.getWidth();
        int innerSize = horizontal ? matrix.getWidth() : matrix.getHeight();
        int penalty = 0;
        for (int i = 0; i < outerSize; i++) {
            // Starting from -1, which a 0 or 1 cell never equals, makes the first cell of each
            // line open a new run, so runs never carry over from one line to the next.
            byte previous = -1;
            int runLength = 0;
            for (int j = 0; j < innerSize; j++) {
                byte current = horizontal ? array[i][j] : array[j][i];
                if (current == previous) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A run of five scores 3 and each extra cell adds 1, so a run of seven
                        // scores (7 - 5) + 3 = 5.
                        penalty += (runLength - 5) + 3;
                    }
                    previous = current;
                    runLength = 1;
                }
            }
            // The last run of a line is not followed by a change of value, so it is scored here
            // after the inner loop ends.
            if (runLength >= 5) {
                penalty += (runLength - 5) + 3;
            }
        }
        return penalty;
    }

    /**
     * Returns true where mask pattern 0 to 7 selects the cell at (x, y); pattern 1 depends only on
     * y and pattern 2 only on x, and any other pattern number throws IllegalArgumentException.
     */
    static boolean getMaskBit(int maskPattern, int x, int y) {
        boolean masked;
        switch (maskPattern) {
            case 0:
                masked = ((x + y) & 1) == 0;
                break;
            case 1:
                masked = (y & 1) == 0;
                break;
            case 2:
                masked = x % 3 == 0;
                break;
            case 3:
                masked = (x + y) % 3 == 0;
                break;
            case 4:
                masked = (((y / 2) + (x / 3)) & 1) == 0;
                break;
            case 5:
                masked = ((x * y) % 3) + ((x * y) & 1) == 0;
                break;
            case 6:
                masked = ((((x * y) & 1) + ((x * y) % 3)) & 1) == 0;
                break;
            case 7:
                masked = ((((x * y) % 3) + ((x + y) & 1)) & 1) == 0;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return masked;
    }

    // True when no cell in [from, to) of the row is set; bounds are clamped to the row.
    private static boolean isRowRangeClear(byte[] row, int from, int to) {
        // Because the bounds are clamped, a range lying wholly off the edge of the row is empty
        // and therefore counts as clear.
        int max = Math.max(from, 0);
        int min = Math.min(to, row.length);
        for (int i = max; i < min; i++) {
            if (row[i] == 1) {
                return false;
            }
        }
        return true;
    }

    // True when no cell in rows [from, to) of the column is set; bounds are clamped to the matrix.
    private static boolean isColumnRangeClear(byte[][] array, int column, int from, int to) {
        int max = Math.max(from, 0);
        int min = Math.min(to, array.length);
        for (int i = max; i < min; i++) {
            if (array[i][column] == 1) {
                return false;
            }
        }
        return true;
    }

    // Penalty for every 2x2 block of equal cells.
    static int blockPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                byte current = array[y][x];
                // Overlapping blocks each count, so a 3x3 area of one value holds four blocks and
                // scores 4 * 3 = 12.
                if (current == array[y][x + 1] && current == array[y + 1][x] && current == array[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return penalty * 3;
    }

    // Penalty for 1:1:3:1:1 patterns with four clear cells on either side, in rows and columns.
    static int finderPatternPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < height; y++) {
            byte[] row = array[y];
            for (int x = 0; x < width; x++) {
                byte current = row[x];
                // Either side being clear is enough; at x = 0 the range before the pattern clamps
                // to [0, 0), which is empty and so clear, so a pattern starting at the left edge
                // always scores.
                if (x + 6 < width && current == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1 && (isRowRangeClear(row, x - 4, x) || isRowRangeClear(row, x + 7, x + 11))) {
                    penalty++;
                }
                // The same test down the column with x fixed, so one cell can score once as the
                // start of a row pattern and once as the start of a column pattern.
                if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1 && (isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        return penalty * 40;
    }

    // Penalty for how far the share of set cells is from one half, in steps of five percent.
    static int darkRatioPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCount = 0;
        for (int y = 0; y < height; y++) {
            byte[] row = array[y];
            for (int x = 0; x < width; x++) {
                if (row[x] == 1) {
                    darkCount++;
                }
            }
        }
        // Worked example: 441 cells with 265 set gives |530 - 441| = 89, then 89 * 10 / 441 = 2 by
        // integer division, times 10 gives 20; the division floors each five-percent step, so 249
        // set of 500 gives 20 / 500 = 0.
        return (Math.abs((darkCount * 2) - (matrix.getHeight() * matrix.getWidth())) * 10) / (matrix.getHeight() * matrix.getWidth()) * 10;
    }

    static int runPenalty(ByteMatrix matrix) {
        // Rows and columns are scored separately and added, so one cell can lie in a penalised row
        // run and a penalised column run at once.
        return directionRunPenalty(matrix, true) + directionRunPenalty(matrix, false);
    }
}
