/*
 * Small float helpers: squaring, clamping, a shared random source, and float-to-half conversion
 * for buffers.
 */
package com.velnenor.experienceflow.util;

import java.util.Random;

public class FastMath {
    private static final Random sRandom = new Random();

    public static float sqr(float value) {
        return value * value;
    }

    /**
     * @return a random float in [0, 1).
     */
    public static float nextRandomFloat() {
        return sRandom.nextFloat();
    }

    public static float clamp(float value, float min, float max) {
        // Example: clamp(5, 0, 1) gives 1; if min exceeds max, the result is min.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Converts to an IEEE 754 half float (1 sign, 5 exponent and 10 mantissa bits), rounding to
     * nearest. Values too large become infinity and values too small become zero or subnormal.
     */
    public static short convertFloatToHalf(float value) {
        int bits = Float.floatToIntBits(value);
        int sign = (bits >>> 16) & 0x8000;
        // Rebiases from the float bias 127 to the half bias 15: 1.0f has exponent bits 127, which
        // become 15 and give 0x3c00.
        int exponent = ((bits >>> 23) & 0xff) - 127 + 15;
        int mantissa = bits & 0x7fffff;
        if (exponent >= 31) {
            // Infinity, too large a value, or NaN, which keeps a mantissa bit.
            boolean nan = ((bits >>> 23) & 0xff) == 0xff && mantissa != 0;
            return (short) (sign | 0x7c00 | (nan ? 0x200 : 0));
        }
        if (exponent <= 0) {
            if (exponent < -10) {
                return (short) sign;
            }
            // Subnormal: the implicit leading bit joins the mantissa, shifted into place.
            mantissa |= 0x800000;
            // Example: 2^-15 has exponent 0, so a shift of 14 moves 0x800000 to 0x200, the half
            // subnormal for 2^-15.
            int shift = 14 - exponent;
            return (short) (sign | ((mantissa + (1 << (shift - 1))) >> shift));
        }
        // A carry out of the mantissa in rounding moves into the exponent, as it should.
        return (short) (sign | ((exponent << 10) + ((mantissa + 0x1000) >> 13)));
    }
}
