package com.velnenor.cs.generic.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Generic utility methods that are related to numbers.
 */
public final class MathUtils {

    /**
     * Creates a number utility.
     */
    private MathUtils() {
        super();
    }

    /**
     * Rounds up a value to the next boundary which has the specified factor.
     *
     * @param pSize The size to be rounded up.
     * @param pBoundary The boundary to round up to (preferable a power of 2).
     *
     * @return The next boundary of the specified size.
     */
    public static long roundUpToBoundary(long pSize, int pBoundary) {
        long vSize = pSize;
        // For a negative size the remainder is zero or negative, so the value is returned
        // unchanged.
        long vModulo = pSize % pBoundary;
        if (vModulo > 0) {
            // For example 1000 with boundary 512 gives remainder 488, so the result is 1024.
            vSize = pSize + (pBoundary - vModulo);
        }

        return vSize;
    }

    /**
     * Calculates the speed (MB/s).
     *
     * @param pBytesProcessed The number of processed bytes.
     * @param pDuration The duration time in milliseconds.
     * @param pScale The formatted scale.
     *
     * @return The MB/s transfer speed.
     *            -1 if there was a problem (i.e. pBytesProcessed or pDuration is zero or negative).
     */
    public static double calculateSpeed(long pBytesProcessed, long pDuration, int pScale) {

        // Zero or negative bytes or duration gives -1, which also avoids division by zero.
        if ((pBytesProcessed > 0) && (pDuration > 0)) {
            // Divides by 1048576 (2 to the power 20), so MB here means mebibytes.
            double vMBProcessed = pBytesProcessed / 1048576.0;
            double vDurationInSec = pDuration / 1000.0;
            double vMBPerSec = vMBProcessed / vDurationInSec;
            BigDecimal vSpeed = BigDecimal.valueOf(vMBPerSec);
            // Half-up rounding to pScale decimals; for example 2.345 at scale 2 becomes 2.35.
            vSpeed = vSpeed.setScale(pScale, RoundingMode.HALF_UP);

            return vSpeed.doubleValue();
        } else {
            return -1.0d;
        }
    }

}
