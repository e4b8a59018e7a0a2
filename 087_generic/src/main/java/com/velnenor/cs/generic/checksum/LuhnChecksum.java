package com.velnenor.cs.generic.checksum;

import java.io.UnsupportedEncodingException;

/**
 * This class provides a way to calculate the checksum based on IMEI format.
 */
public class LuhnChecksum
{
    /**
     * Private constructor to prevent instantiation.
     */
    private LuhnChecksum()
    {
        // Private constructor to prevent instantiation.
    }

    /**
     * Take a 14 digit IMEI string and appends the last digit (the check digit).
     * 
     * @param pImei the IMEI number to use
     * @return the 15 digit IMEI, or the input unchanged if it is null or not 14 characters long
     * @throws UnsupportedEncodingException failed to encode specified string
     */
    public static String get15DigitImei(final String pImei) throws UnsupportedEncodingException
    {
        // Any other length is returned as is, with no check digit.
        if (pImei == null || pImei.length() != 14)
        {
            return pImei;
        }
        final int vCheckDigit = calculateCheckDigit(pImei);
        return pImei + vCheckDigit;
    }
    /**
     * Take a ID (just like PNI) string and computes the last digit (the check digit).
     * 
     * @param pIdWithoutCheckdigit the ID to use
     * @return check digit inside an integer between 0 and 9
     * @throws UnsupportedEncodingException invalid characters in the IMEI passed in to this method
     */
    public static int calculateCheckDigit(final String pIdWithoutCheckdigit) throws UnsupportedEncodingException
    {
        if (pIdWithoutCheckdigit == null || pIdWithoutCheckdigit.trim().length() == 0)
        {
            throw new IllegalArgumentException("argument cannot be null or zero lenght");
        }
        final String vValidChars = "0123456789";
        // Leading and trailing spaces are ignored. Inner spaces or non-digits throw
        // UnsupportedEncodingException.
        final String vIdWithoutCheckdigit = pIdWithoutCheckdigit.trim().toUpperCase();
        int vSum = 0;
        for (int vI = 0; vI < vIdWithoutCheckdigit.length(); vI++)
        {
            // Digits are walked from the right. The rightmost digit is doubled because the check
            // digit is appended after it.
            final char vChar = vIdWithoutCheckdigit.charAt(vIdWithoutCheckdigit.length() - vI - 1);
            if (vValidChars.indexOf(vChar) == -1)
            {
                throw new UnsupportedEncodingException("'" + vChar + "' is an invalid character");
            }

            final int vDigit = vChar - '0';
            final int vWeight;
            if (vI % 2 == 0)
            {
                // Doubles the digit and subtracts 9 when the result has two digits. For example 7
                // gives 14 - 9 = 5, which is 1 + 4.
                vWeight = (2 * vDigit) - ((vDigit / 5) * 9);
            }
            else
            {
                vWeight = vDigit;
            }
            vSum += vWeight;
        }

        // Maps the sum to the digit that brings it to a multiple of 10. For example 67 becomes 77,
        // and 10 - 7 = 3. A sum ending in 0 gives 0.
        vSum = Math.abs(vSum) + 10;
        return (10 - (vSum % 10)) % 10;
    }
}
