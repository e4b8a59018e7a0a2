/*
 * Static helpers for plain string work: joining lines or arrays with a separator, splitting on
 * delimiter characters, counting matches, reversing, shortening, trimming, and writing numbers as
 * padded binary or hex text. No method keeps state; they read only the two constants for the line
 * separator and the empty result. Null input is handled differently by each method: some return an
 * empty string or null, some throw IllegalArgumentException, and others, such as reverse and
 * countOccurrences, call methods on their arguments without a null check.
 */
package com.velnenor.cs.generic.string;

import java.util.StringTokenizer;

public final class StringUtility
{
    /**
     * Read from the system property once, when the class loads, so every joined line ends with the
     * separator of the running platform.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");
    private static final String EMPTY_STRING = "";

    private StringUtility()
    {
    }

    /**
     * Every kept line, including the last, is followed by NEW_LINE, so {"a", "", "b"} with
     * pSkipEmpty true gives "a" NEW_LINE "b" NEW_LINE. Null lines are always dropped; empty lines
     * are dropped only when pSkipEmpty is true.
     */
    public static String concatenateWithNewLine(final boolean pSkipEmpty, final String... pLines)
    {
        StringBuilder vStringBldr = new StringBuilder();

        if (pLines == null)
        {
            return EMPTY_STRING;
        }
        for (String vLine : pLines)
        {
            if (vLine != null && (!pSkipEmpty || (pSkipEmpty == true && !vLine.isEmpty())))
            {
                vStringBldr.append(vLine).append(NEW_LINE);
            }
        }

        return vStringBldr.toString();
    }

    public static String[] tokenize(final String pString, final String pToken)
    {
        // StringTokenizer treats each character of pToken as a separate delimiter and skips empty
        // tokens, so "a,,b;c" with ",;" yields {"a", "b", "c"}.
        StringTokenizer vTokenizer = new StringTokenizer(pString, pToken);

        // countTokens is taken before any token is read, so the array fits exactly and the loop
        // fills every slot.
        String[] vTokens = new String[vTokenizer.countTokens()];

        int vIndex = 0;
        while (vTokenizer.hasMoreElements())
        {
            vTokens[vIndex++] = (String)vTokenizer.nextElement();
        }

        return vTokens;
    }

    /**
     * Yields an empty string when either argument is null; otherwise {"a", "b", "c"} with ","
     * gives "a,b,c", with no separator after the last item. A null element is written as the text
     * "null" by string concatenation.
     */
    public static String concatenateWithToken(final String[] pArray, final String pToken)
    {
        String vOneString = EMPTY_STRING;
        if (pArray != null && pToken != null)
        {
            for (int vI = 0; vI < pArray.length; ++vI)
            {
                if (vI == pArray.length - 1)
                {
                    vOneString += pArray[vI];
                }
                else
                {
                    vOneString += (pArray[vI] + pToken);
                }
            }
        }

        return vOneString;
    }

    public static int countOccurrences(final String pString, final char pChar)
    {
        int vCount = 0;

        for (int vI = 0; vI < pString.length(); ++vI)
        {
            if (pString.charAt(vI) == pChar)
            {
                ++vCount;
            }
        }

        return vCount;
    }

    public static int countOccurrences(final String[] pStrings, final String pString)
    {
        int vFound = 0;
        for (int vI = 0; vI < pStrings.length; ++vI)
        {
            if (pStrings[vI].equals(pString))
            {
                ++vFound;
            }
        }
        return vFound;
    }

    public static String reverse(final String pSource)
    {
        // Reverses by UTF-16 char, so a surrogate pair ends up with its halves swapped.
        StringBuilder vDest = new StringBuilder(pSource.length());
        for (int vI = pSource.length() - 1; vI >= 0; --vI)
        {
            vDest.append(pSource.charAt(vI));
        }
        return vDest.toString();
    }

    public static String getNonEmpty(final String pPreferred, final String pFallback)
    {
        // A preferred value made only of whitespace counts as empty, so getNonEmpty("  ", "x")
        // returns "x"; the preferred value is returned untrimmed.
        if (pPreferred != null && !pPreferred.trim().isEmpty())
        {
            return pPreferred;
        }
        return pFallback;
    }

    /**
     * Unlike getNonEmpty, no trimming is done, so " " passes. With no arguments the loop never
     * runs and the result is true.
     */
    public static boolean isNonEmpty(final String... pValues)
    {
        for (String vStr : pValues)
        {
            if (vStr == null || vStr.isEmpty())
            {
                return false;
            }
        }
        return true;
    }

    public static String getValueOrEmptyString(final String pValue)
    {
        return pValue != null ? pValue : EMPTY_STRING;
    }

    public static String removeMiddleOfString(final String pString, final int pMaxLength)
    {
        if (pMaxLength < 0)
        {
            throw new IllegalArgumentException("max length cannot be negative");
        }
        if (pString == null)
        {
            return null;
        }
        // Strings no longer than pMaxLength come back unchanged, as does null.
        if (pString.length() > pMaxLength)
        {
            // With fewer than four characters allowed, only part of the marker fits: pMaxLength 2
            // returns "..".
            if (pMaxLength < 4)
            {
                return ("....").substring(0, pMaxLength);
            }
            int vAvailableChars = pMaxLength - 4;
            // The four marker dots are subtracted first and any odd leftover goes to the tail. For
            // pMaxLength 9 and a 20-character string, 5 chars remain: 2 from the start, "....",
            // then 3 from the end, 9 in total.
            int vFirstPartLength = vAvailableChars / 2;
            int vLastPartLength = vAvailableChars - vFirstPartLength;
            String vFirstPart = pString.substring(0, vFirstPartLength);
            String vLastPart = pString.substring(pString.length() - vLastPartLength);
            return vFirstPart + "...." + vLastPart;
        }
        return pString;
    }

    public static String getRandomString(final int pLength, final String pAllowableChars)
    {
        String vResult = EMPTY_STRING;
        int vAllowableCharslength = pAllowableChars.length();
        for (int vI = 0; vI < pLength; ++vI)
        {
            // Math.random is below 1.0, so the index stays within 0 to length-1.
            int vIndex = (int)(Math.random() * vAllowableCharslength);
            vResult += pAllowableChars.charAt(vIndex);
        }
        return vResult;
    }

    public static String binString(final int pI, final int pLength)
    {
        StringBuilder vSb = new StringBuilder();
        // Only the low byte is kept, so binString(300, 8) writes 44 as "00101100b" and at most
        // eight digits come before the "b" suffix.
        vSb.append(Integer.toBinaryString(pI & 0xFF));
        // Zeros are only added on the left; pLength never shortens the digits.
        while (vSb.length() < pLength)
        {
            vSb.insert(0, "0");
        }
        vSb.append("b");
        return vSb.toString();
    }

    public static String hexStringFromInt(final int pI, final int pLength)
    {
        StringBuilder vSb = new StringBuilder();
        // Negative values print as eight hex digits of two's complement; padding only lengthens,
        // so hexStringFromInt(255, 4) gives "0x00ff" and hexStringFromInt(-1, 2) gives
        // "0xffffffff".
        vSb.append(Integer.toHexString(pI));
        while (vSb.length() < pLength)
        {
            vSb.insert(0, "0");
        }
        vSb.insert(0, "0x");
        return vSb.toString();
    }

    /**
     * Used to print a any positive integer as a hex string with at least pLength number
     * of hex values or truncated to exactly pLength numbers with only last characters printed.
     */
    public static String hexStringFromAnyInteger(final long pAnyInteger, final int pLength)
    {
        if (pLength <= 0)
        {
            throw new IllegalArgumentException("Length must be positive");
        }
        StringBuilder vBuilder = new StringBuilder(Long.toHexString(pAnyInteger));
        if (vBuilder.length() <= pLength)
        {
            while (vBuilder.length() < pLength)
            {
                vBuilder.insert(0, "0");
            }
        }
        else
        {
            // Drops leading digits so the last pLength remain: 0x12345 with pLength 3 gives
            // "0x345". A negative long starts as sixteen two's-complement digits.
            vBuilder.delete(0, vBuilder.length() - pLength);
        }
        vBuilder.insert(0, "0x");
        return vBuilder.toString();
    }

    public static String hexStringFromByteInInt(final int pI, final int pLength)
    {
        // Masks to the low byte before formatting, so 0x1AB with length 2 gives "0xab".
        return hexStringFromInt(pI & 0xFF, pLength);
    }

    public static String[] trimAll(final String[] pStrings)
    {
        if (pStrings == null)
        {
            throw new IllegalArgumentException("strings to trim cannot be null");
        }
        // Writes into a new array of the same length, leaving the input array unchanged; null
        // elements become empty strings.
        String[] vResult = new String[pStrings.length];
        for (int vI = 0; vI < vResult.length; ++vI)
        {
            if (pStrings[vI] == null)
            {
                vResult[vI] = EMPTY_STRING;
            }
            else
            {
                vResult[vI] = pStrings[vI].trim();
            }
        }
        return vResult;
    }

    /**
     * Returns null for null or any text other than "true" or "false" in any case, where
     * Boolean.valueOf would give false, so callers can tell invalid input apart.
     */
    public static Boolean strictBooleanValueOf(final String pString)
    {
        if (pString != null)
        {
            if (pString.equalsIgnoreCase("true"))
            {
                return Boolean.TRUE;
            }
            if (pString.equalsIgnoreCase("false"))
            {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    public static String concatenateStringIfMissing(final String pString, final String pAdd)
    {
        String vString = pString;
        // "dir" with "/" becomes "dir/" while "dir/" stays as is; an empty pAdd always matches, so
        // the string comes back unchanged.
        if (!vString.endsWith(pAdd))
        {
            vString += pAdd;
        }
        return vString;
    }

    public static String removeEndingString(final String pString, final String pRemove)
    {
        String vString = pString;
        // At most one copy of the suffix is removed: "a//" with "/" gives "a/".
        if (vString.endsWith(pRemove))
        {
            vString = vString.substring(0, vString.length() - pRemove.length());
        }
        return vString;
    }
}
