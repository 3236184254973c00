/*
 * Represents a polynomial over a GaloisField as a coefficient array ordered from highest degree to
 * lowest, with leading zeros trimmed. Because of the trimming, the degree is length minus one and
 * the zero polynomial is exactly {0}. addPoly combines aligned coefficients with addOrSubtract,
 * and multiply is a schoolbook convolution. divide performs long division by repeatedly cancelling
 * the top term with multiplyByMonomial and addPoly. Every binary operation requires both operands
 * to use an equal field and throws IllegalArgumentException otherwise.
 */
package com.obbedex.services.external.hex;

/**
 * <p>
 * 伽罗华域多项式：表示伽罗华域上的单变量多项式。
 * </p>
 */
final class GaloisFieldPolynomial {

    private final GaloisField field;
    private final int[] coefficients;

    /**
     * @param field 伽罗华域
     * @param coefficients coefficients as ints representing elements of GF(size), arranged
     *   from most significant (highest-power term) coefficient to least significant
     * @throws IllegalArgumentException if argument is empty
     */
    GaloisFieldPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int coefficientsLength = coefficients.length;
        // Example: {0,0,3,1} gives firstNonZero 2 and stores {3,1}, degree 1; {0,0} runs off the
        // end and becomes {0}.
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            // 系数数组有前导0（最高项的系数为0），修剪前导0
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(coefficients,
                        firstNonZero,
                        this.coefficients,
                        0,
                        this.coefficients.length);
            }
        } else {
            // The caller's array is kept as is, not copied, so later writes to it change this
            // polynomial.
            this.coefficients = coefficients;
        }
    }

    int getCoefficient(int degree) {
        // Index is counted from the end, so degree 0 is the last element; for {3,1},
        // getCoefficient(1) is 3. A degree above getDegree() indexes out of range.
        return coefficients[coefficients.length - 1 - degree];
    }

    /**
     * 将当前多项式乘以单项式，并返回乘积。
     *
     * @param degree 单项式的指数
     * @param coefficient 单项式的系数
     * @return 当前多项式乘以单项式的乘积
     */
    GaloisFieldPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.getZero();
        }
        int size = coefficients.length;
        // 乘积数组
        int[] product = new int[size + degree];

        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisFieldPolynomial(field, product);
    }

    /**
     * 将当前多项式加上另一个多项式。
     *
     * @param other other polynomial
     * @return 当前多项式与另一个多项式的和
     */
    GaloisFieldPolynomial addPoly(GaloisFieldPolynomial other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        // A zero operand short-circuits and returns the other polynomial object itself.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }

        // 参与加法的系数
        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }
        // 结果集的系数
        int[] sumDiff = new int[largerCoefficients.length];
        // The larger array's first lengthDiff entries have no partner and are copied unchanged;
        // the rest are paired by degree. With lengths 4 and 2, lengthDiff is 2 and sumDiff[2] =
        // small[0] ⊕ large[2], sumDiff[3] = small[1] ⊕ large[3].
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = GaloisField.addOrSubtract(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
        }

        // If the top coefficients cancel, the constructor trims them, so the sum's degree can be
        // lower than either input's.
        return new GaloisFieldPolynomial(field, sumDiff);
    }

    int[] getCoefficients() {
        return coefficients;
    }


    int getDegree() {
        return coefficients.length - 1;
    }

    /**
     * @return true iff this polynomial is the monomial "0"
     */
    boolean isZero() {
        // Relies on the constructor's trimming: a leading 0 can only remain when the array is {0}.
        return coefficients[0] == 0;
    }

    /**
     * 用当前多项式除以另一个多项式
     *
     * @param other 另一个多项式
     * @return 由商和余数组成的数组
     */
    GaloisFieldPolynomial[] divide(GaloisFieldPolynomial other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (other.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }

        GaloisFieldPolynomial quotient = field.getZero();
        GaloisFieldPolynomial remainder = this;

        int denominatorLeadingTerm = other.getCoefficient(other.getDegree());
        // Computed once; the divisor is non-zero and trimmed, so its leading coefficient is
        // non-zero and invertible.
        int inverseDenominatorLeadingTerm = field.inverse(denominatorLeadingTerm);

        while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
            int degreeDifference = remainder.getDegree() - other.getDegree();
            // scale is chosen so scale times the divisor's leading coefficient equals the
            // remainder's leading coefficient. addPoly uses the same addOrSubtract operation for
            // subtraction, so adding term cancels the top term and the remainder's degree drops
            // each pass until the loop ends.
            int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseDenominatorLeadingTerm);
            GaloisFieldPolynomial term = other.multiplyByMonomial(degreeDifference, scale);
            GaloisFieldPolynomial iterationQuotient = field.buildMonomial(degreeDifference, scale);
            quotient = quotient.addPoly(iterationQuotient);
            remainder = remainder.addPoly(term);
        }

        // Index 0 holds the quotient and index 1 holds the remainder, whose degree is below the
        // divisor's unless it is zero.
        return new GaloisFieldPolynomial[] { quotient, remainder };
    }

    /**
     * 将当前多项式与另一个多项式相乘
     */
    GaloisFieldPolynomial multiply(GaloisFieldPolynomial other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero() || other.isZero()) {
            return field.getZero();
        }
        int[] aCoefficients = this.coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        // Two polynomials of degrees m and n give degree m+n, so m+n+1 = aLength+bLength-1 slots.
        int[] product = new int[aLength + bLength - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                // Index i in a and index j in b sit (aLength-1-i) and (bLength-1-j) degrees from
                // the top, so their product lands at index i+j of product, counted the same way.
                product[i + j] = GaloisField.addOrSubtract(product[i + j], field.multiply(aCoeff, bCoefficients[j]));
            }
        }
        return new GaloisFieldPolynomial(field, product);

    }

    @Override
    public String toString() {
        // The capacity is only a size hint for the builder.
        StringBuilder result = new StringBuilder(8 * getDegree());
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(" - ");
                    coefficient = -coefficient;
                } else {
                    if (result.length() > 0) {
                        result.append(" + ");
                    }
                }
                // A coefficient is printed as a power of a via field.log, and it is omitted when
                // it is 1 unless it is the constant term. Example: a coefficient whose log is 3 at
                // degree 2 prints "a^3x^2".
                if (degree == 0 || coefficient != 1) {
                    int alphaPower = field.log(coefficient);
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(alphaPower);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }
}
