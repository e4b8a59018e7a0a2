/*
 * Static helpers built on binary units, where 1 KB is 1024 bytes. One rounds a byte count up to a
 * power-of-two number of GiB. The other formats a byte count with a binary prefix letter.
 */
package com.velnenor.cs.device.io.fxtool.memory.tools;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Collection of math-related operations for memory/partition handling.
 */
public final class MathTools {

    public static final double BASE_OF_TWO = 2.0;
    public static final double ONE_KB = 1024.0;
    public static final double ONE_MB = ONE_KB * ONE_KB;
    public static final double ONE_GB = ONE_KB * ONE_KB * ONE_KB;

    // Not instantiable
    private MathTools() {
    }

    /**
     * @return the nearest higher power of two of the number expressed in Gibibytes
     */
    public static int getNearestHigherPowerOfTwoInGiga(double pNum) {
        if (pNum <= 0) {
            return 0;
        }

        // Any value up to 1 GiB gives 1. Above that, the base-2 log of the GiB ratio is rounded
        // up: 3 GiB gives log2 3 ≈ 1.58, ceil 2, result 4, while exactly 8 GiB stays 8.
        return pNum <= ONE_GB ? 1 : (int)(Math.pow(BASE_OF_TWO, Math.ceil(log2(pNum / ONE_GB))));
    }

    private static double log2(double pNum) {
        return Math.log(pNum) / Math.log(BASE_OF_TWO);
    }

    /**
     * Human readable representation of number of Bytes (Base 2)
     */
    public static String humanReadableByteCountBin(long pBytes) {
        // Long.MIN_VALUE has no positive absolute value, so it is clamped to Long.MAX_VALUE.
        long vAbsBytes = pBytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(pBytes);
        if (vAbsBytes < (long)ONE_KB) {
            return pBytes + " B";
        }
        long vValue = vAbsBytes;
        CharacterIterator vPrefixIter = new StringCharacterIterator("kMGTPE");
        // Each pass divides by 1024 and advances the prefix, which starts at 'k'. The final format
        // divides once more, so the printed number is in the unit of the current prefix letter.
        for (int i = 40; i >= 0 && vAbsBytes > 0xfffccccccccccccL >> i; i -= 10) {
            vValue >>= 10;
            vPrefixIter.next();
        }
        vValue *= Long.signum(pBytes);
        return String.format("%.0f %cB", vValue / ONE_KB, vPrefixIter.current());
    }
}
