/*
 * Implements arithmetic in a finite field with `size` elements. The constructor fills an antilog
 * table by repeated doubling reduced with the primitive polynomial, and a log table that inverts
 * it. multiply, inverse and log then become table lookups with exponents taken mod size-1.
 * Addition and subtraction are both XOR. Six fields are built once at class load and three are
 * kept in the public constants.
 */
package com.obbedex.services.external.hex;

public final class GaloisField {

    public static final GaloisField AZTEC_DATA_6;
    public static final GaloisField FIELD_256_QR;
    public static final GaloisField FIELD_256_DM;

    static {
        new GaloisField(4201, 4096, 1);
        new GaloisField(1033, 1024, 1);
        AZTEC_DATA_6 = new GaloisField(67, 64, 1);
        new GaloisField(19, 16, 1);
        FIELD_256_QR = new GaloisField(285, 256, 0);
        FIELD_256_DM = new GaloisField(301, 256, 1);
    }

    private final int[] expTable;
    private final int[] logTable;
    private final int size;
    private final int primitivePolynomial;
    private final int generatorBase;
    private final GaloisFieldPolynomial zero;


    public GaloisField(int primitive, int size, int b) {
        this.primitivePolynomial = primitive;
        this.size = size;
        this.generatorBase = b;
        this.expTable = new int[size];
        this.logTable = new int[size];
        // build exponent and logarithm tables for the field
        int i = 1;
        // Each entry doubles the previous one. When the value reaches size, it is XORed with the
        // primitive and masked to size-1. With (19, 16) the sequence runs 1, 2, 4, 8, then
        // 16^19=3, then 6, 12, then 24^19=11.
        for (int i2 = 0; i2 < size; i2++) {
            this.expTable[i2] = i;
            i <<= 1;
            if (i >= size) {
                i ^= primitive;
                i &= size - 1;
            }
        }
        // Only size-1 exponents are mapped, so logTable[0] is never a real logarithm. That is why
        // log and inverse reject 0 explicitly.
        for (int i3 = 0; i3 < size - 1; i3++) {
            this.logTable[this.expTable[i3]] = i3;
        }
        this.zero = new GaloisFieldPolynomial(this, new int[1]);
        new GaloisFieldPolynomial(this, new int[]{1});
    }

    static int addOrSubtract(int i, int i2) {
        return i ^ i2;
    }

    public int getGeneratorBase() {
        return this.generatorBase;
    }

    int exp(int i) {
        return this.expTable[i];
    }

    GaloisFieldPolynomial buildMonomial(int degree, int coefficient) {
        // A zero coefficient returns the shared zero polynomial whatever the degree. Otherwise the
        // coefficient goes at index 0, followed by `degree` zeros.
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.zero;
        } else {
            int[] coefficients = new int[(degree + 1)];
            coefficients[0] = coefficient;
            return new GaloisFieldPolynomial(this, coefficients);
        }
    }

    int inverse(int i) {
        if (i != 0) {
            // In the (19, 16) field, 8 has log 3, so its inverse is exp[16-3-1] = exp[12]. The
            // check: 3+12 = 15, and 15 mod 15 = 0, which gives exp[0] = 1.
            return this.expTable[(this.size - this.logTable[i]) - 1];
        }
        throw new ArithmeticException();
    }

    int multiply(int i, int i2) {
        // Adds logs mod size-1. In the (19, 16) field, 2*8 is exp[1+3] = exp[4] = 3.
        return (i == 0 || i2 == 0) ? 0 : this.expTable[(this.logTable[i] + this.logTable[i2]) % (this.size - 1)];
    }

    GaloisFieldPolynomial getZero() {
        return this.zero;
    }

    int log(int i) {
        if (i != 0) {
            return this.logTable[i];
        }
        throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
        return "GF(0x" + Integer.toHexString(this.primitivePolynomial) + ',' + this.size + ')';
    }
}
