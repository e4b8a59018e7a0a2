package com.velnenor.cs.generic.checksum;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * This class provides a way to calculate a base 16 Luhn checksum.
 */
public class LuhnChecksumBase16
{
    /**
     * Private constructor to prevent instantiation.
     */
    private LuhnChecksumBase16()
    {
        // Private constructor to prevent instantiation.
    }

    /**
     * Take a ID (just like PNI) string and computes the last digit (the check digit).
     *
     * @param pIdWithoutCheckdigit the ID to use
     * @return check digit as an upper case hexadecimal digit between 0 and F
     * @throws UnsupportedEncodingException invalid characters in the ID passed in to this method
     */
    public static String calculateCheckDigit(final String pIdWithoutCheckdigit)
            throws UnsupportedEncodingException {
        // Blank input is rejected as an argument error, not as an encoding error.
        if (pIdWithoutCheckdigit == null || pIdWithoutCheckdigit.trim().length() == 0) {
            throw new IllegalArgumentException("argument cannot be null or zero lenght");
        }
        final String vValidChars = "0123456789ABCDEF";
        // Locale.ENGLISH keeps upper-casing of a-f independent of the default locale.
        final String vIdWithoutCheckdigit = pIdWithoutCheckdigit.trim().toUpperCase(Locale.ENGLISH);
        int vSum = 0;
        for (int vI = 0; vI < vIdWithoutCheckdigit.length(); vI++) {
            final char vChar = vIdWithoutCheckdigit.charAt(vIdWithoutCheckdigit.length() - vI - 1);
            if (vValidChars.indexOf(vChar) == -1) {
                throw new UnsupportedEncodingException("'" + vChar + "' is an invalid character");
            }

            final int vDigit = Integer.parseInt(Character.toString(vChar), 16);
            final int vWeight;
            if (vI % 2 == 0) {
                // Doubles the hex digit and, for 8-F, subtracts 15, giving the sum of its base-16
                // digits. For example B gives 22 - 15 = 7 (0x16 becomes 1 + 6).
                vWeight = 2 * vDigit - (vDigit / 8) * 15;
            } else {
                vWeight = vDigit;
            }
            vSum += vWeight;
        }
        // For example a sum of 37 gives 37 % 16 = 5 and 16 - 5 = 11, returned as "B". A multiple
        // of 16 gives "0".
        int vCheckDigit = (16 - (vSum % 16)) % 16;
        return Integer.toHexString(vCheckDigit).toUpperCase(Locale.ENGLISH);

    }
}
