package com.velnenor.cs.generic.bytes;

import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.charset.StandardCharset;

import java.math.BigInteger;
import java.nio.charset.Charset;

/**
 * Library of byte utils
 *
 */
public final class ByteUtils {
    /**
     * The maximum number of bytes to convert that comprises a long type.
     */
    public static final int MAX_LONG_SIZE = 8;

    public static final int BASE_OF_BYTES = 256;

    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private ByteUtils() {
        // Hidden constructor
    }

    /**
     * Converts a string to a byte array.
     *
     * @param pString The string to convert to byte array.
     * @param pMaxLength The maximum length of the created byte array. -1 means no max.
     * @param pCharset The char set to use when converting to bytes.
     * @param pNullTerminate true if zero is to terminate the converted string.
     * @return The input string as a byte array. Null if pString is null.
     */
    public static byte[] stringToBytes(final String pString, final int pMaxLength,
            final Charset pCharset, final boolean pNullTerminate) {
        if (pString == null) {
            return null;
        }

        // Truncation below cuts at a byte count, so a multi-byte character may be split. The
        // terminator is added after truncating, so a terminated result can be pMaxLength + 1 or +
        // 2 bytes long.
        byte[] vResult = pString.getBytes(pCharset);

        if (pMaxLength >= 0 && vResult.length > pMaxLength) {
            final byte[] vShortResult = new byte[pMaxLength];
            System.arraycopy(vResult, 0, vShortResult, 0, pMaxLength);
            vResult = vShortResult;
        }

        if (pNullTerminate) {
            vResult = addNullTerminatedBytes(vResult, pCharset);
        }

        return vResult;
    }

    private static byte[] addNullTerminatedBytes(final byte[] pBytes, final Charset pCharset) {

        // Add 1 byte if charset is ASCII based
        // Add 2 bytes if charset is UTF16 based
        byte[] vNullBytes = new byte[1];
        // Only these three UTF-16 charsets get a two-byte terminator. Every other charset gets a
        // single zero byte.
        if (pCharset.equals(StandardCharset.UTF_16BE_CHARSET)
                || pCharset.equals(StandardCharset.UTF_16LE_CHARSET)
                || pCharset.equals(StandardCharset.UTF_16_CHARSET)) {
            vNullBytes = new byte[2];
        }
        return concatenateByteArrays(pBytes, vNullBytes);
    }

    /**
     * Concatenates two byte arrays into a new byte array.
     *
     * @param pByteArrayFirst The first byte array of content.
     * @param pByteArraySecond The second byte array of content.
     * @return The concatenated byte array of all input byte arrays.
     */
    public static byte[] concatenateByteArrays(final byte[] pByteArrayFirst,
            final byte[] pByteArraySecond) {
        // The result is always a new array or null. If the second array is null, the result is
        // null even when the first is not.
        byte[] vNewArray = null;
        if (pByteArrayFirst == null && pByteArraySecond != null) {
            vNewArray = new byte[pByteArraySecond.length];
            System.arraycopy(pByteArraySecond, 0, vNewArray, 0, pByteArraySecond.length);
        } else if (pByteArrayFirst != null && pByteArraySecond != null) {
            vNewArray = new byte[pByteArrayFirst.length + pByteArraySecond.length];
            System.arraycopy(pByteArrayFirst, 0, vNewArray, 0, pByteArrayFirst.length);
            System.arraycopy(pByteArraySecond, 0, vNewArray, pByteArrayFirst.length,
                    pByteArraySecond.length);
        }
        return vNewArray;
    }

    /**
     * Converts a byte array to a string.
     *
     * @param pBytes The byte array to convert to string. Null terminated.
     * @param pCharset The char set to use.
     * @param pNullTerminate true if zero is a termination character.
     * @return The byte array as a string.
     */
    public static String bytesToString(final byte[] pBytes,
            final Charset pCharset, final boolean pNullTerminate) {
        byte[] vBytesToConvert = pBytes;
        if (vBytesToConvert == null) {
            return null;
        }

        // The terminator is cut off at byte level before decoding, so nothing after the first zero
        // code unit reaches the decoder.
        if (pNullTerminate) {
            vBytesToConvert = getNullTerminatedByteArrayForString(vBytesToConvert, pCharset);
        }

        return new String(vBytesToConvert, pCharset);
    }

    /**
     * Method to fetch hexadecimal string representation of a single byte.
     *
     * @param pByte The byte to get a hex string representation for
     * @return The string in hexadecimal format with two digits, e.g. '02' without the preceding
     *         0x.
     */
    public static String byteToHexString(final byte pByte) {
        // The mask stops sign extension. Without it a byte of -1 would print as "FFFFFFFF" instead
        // of "FF". The output is upper case, unlike encodeHex.
        String vResult = Integer.toHexString(pByte & 0xFF).toUpperCase();

        if (vResult.length() < 2) {
            vResult = "0" + vResult;
        }

        return vResult;
    }

    /**
     * Method to fetch a hexadecimal string representation of the given byte array.
     *
     * @param pBytes The bytes to get a hex string representation for. Possibly null.
     * @param pNumOfBytesToPrint Max length to print, else 0 for all bytes.
     * @return The string representation.
     */
    public static String bytesToHexString(final byte[] pBytes, final int pNumOfBytesToPrint) {
        if (pBytes == null) {
            return null;
        } else {
            final StringBuilder vBuffer = new StringBuilder();
            int vBytesToPrint = pBytes.length;
            // A limit of 0 prints every byte. A negative limit prints no bytes, only "..." for a
            // non-empty array.
            if (pNumOfBytesToPrint != 0) {
                if (vBytesToPrint > pNumOfBytesToPrint) {
                    vBytesToPrint = pNumOfBytesToPrint;
                }
            }
            for (int vI = 0; vI < vBytesToPrint; vI++) {
                vBuffer.append(byteToHexString(pBytes[vI])).append(" ");
            }
            // Example: {0x01, 0xAB} with limit 0 gives "01 AB " with a trailing space. With limit
            // 1 the trailing space is dropped, giving "01...".
            if (vBytesToPrint < pBytes.length) {
                if (vBuffer.length() > 0) {
                    vBuffer.setLength(vBuffer.length() - 1);
                }
                vBuffer.append("...");
            }
            return vBuffer.toString();
        }
    }

    /**
     * Fetch a subset of the supplied byte array.
     *
     * @param pInputArray The byte array from which a subset is to be returned
     * @param pStartIndex index of the first byte in the array that is to be considered for the
     *        sub-array
     * @param pLength length of the sub-array
     *
     * @return subSet of the supplied byte array considering the starting index and given length or
     *         null in case the startIndex if below zero, the length is negative or the array is
     *         null.
     *
     */
    public static byte[] getSubByteArray(final byte[] pInputArray, final int pStartIndex,
            final int pLength) {
        if (pInputArray == null || pStartIndex < 0 || pLength < 0) {
            // Erroneous indata for sub-array calculations => return null;
            return null;
        }

        // Input array is unmodified and already the same size as supplied length
        // => no need to create a new one, just return the input array
        if (pStartIndex == 0 && pLength == pInputArray.length) {
            // This returns the caller's own array, not a copy, so writes to the result change the
            // input.
            return pInputArray;
        }

        byte[] vReturnArray;

        vReturnArray = new byte[pLength];

        // A range running past the end of the input is not checked here and fails on the array
        // access.
        for (int vI = 0; vI < pLength; vI++) {
            vReturnArray[vI] = pInputArray[pStartIndex + vI];
        }
        return vReturnArray;
    }

    /**
     * Reverses the order of the bytes in a byte array.
     *
     * @param pByteArray Byte array to swap.
     * @return A new byte array with the bytes in reversed order.
     */
    public static byte[] swapByteOrder(final byte[] pByteArray) {
        // A null array is not accepted. The result is always a new array, even for length 0 or 1.
        final byte[] vSwapped = new byte[pByteArray.length];
        int vJ = vSwapped.length - 1;
        for (int vI = 0; vI < pByteArray.length; vI++) {
            vSwapped[vJ--] = pByteArray[vI];
        }
        return vSwapped;
    }

    /**
     * Converts a byte array into a long value.
     *
     * @param pBytes The byte array to convert to long. Can be less than MAX_LONG_SIZE. Can also be
     *        more than MAX_LONG_SIZE bytes as long as the bytes are for all practical purposes
     *        zero.
     * @param pLsbFirst true if the array is LSB first.
     * @return The value from the byte array.
     */
    public static long bytesToLong(final byte[] pBytes, final boolean pLsbFirst) {
        if (pBytes == null) {
            return 0;
        }

        byte[] vBytes = pBytes;
        if (pLsbFirst) {
            // The bytes are swapped before padding, so the zero padding always lands on the most
            // significant side.
            vBytes = swapByteOrder(pBytes);
        }

        int vArrayLength = vBytes.length;
        // Padding makes short input read as unsigned, and keeps the array non-empty, since
        // BigInteger rejects zero-length input. Example: {0xFF} gives 255, not -1. Only a full
        // 8-byte array can come out negative.
        if (vArrayLength < MAX_LONG_SIZE) {
            vBytes = ArrayUtils.concatenateByteArrays(new byte[MAX_LONG_SIZE - vArrayLength], vBytes);
        }

        // return the new long value converted from the byte array
        BigInteger vBigInt = new BigInteger(vBytes);
        // For input longer than 8 bytes, only the low 64 bits are kept. Higher bytes are dropped
        // silently.
        return vBigInt.longValue();

    }

    /**
     * Deserializes a byte array into a 16-bit short value.
     *
     * @param pBytes The byte array to convert to a short. Must be exactly two bytes long.
     * @param pLsbFirst true if the array is LSB first.
     * @return The value from the byte array.
     */
    public static short bytesToShort(final byte[] pBytes, final boolean pLsbFirst) {

        if (pBytes.length != 2) {
            final String errorMsg = "Wrong length of byte-encoded short value, was "
                    + pBytes.length + ", expected 2.";
            throw new IllegalArgumentException(errorMsg);
        }
        if (pLsbFirst) {
            // Each byte is masked so the low byte does not sign-extend over the high one. The
            // short cast then wraps. Example: {0x34, 0x12} LSB first gives 0x1234, and {0xFF,
            // 0xFF} gives -1.
            return (short)((pBytes[0] & 0xFF) | (pBytes[1] & 0xFF) << 8);
        }
        return (short)((pBytes[1] & 0xFF) | (pBytes[0] & 0xFF) << 8);
    }

    /**
     * Convert a byte array to it's hexadecimal string representation.
     *
     * @param pData byte[] data to be converted to hexadecimal presentation.
     * @return lower case hexadecimal String, ex. "01af45" if pData = {0x01,0xAF,0x45}.
     */
    public static String encodeHex(final byte[] pData) {
        int vI, vJ = 0;
        final char[] vChars = new char[2 * pData.length];
        for (vI = 0; vI < pData.length; vI++) {
            // The int mask clears the sign extension before shifting, so the index is always
            // 0..15. Example: 0xAF gives 'a' then 'f'.
            vChars[vJ++] = HEX_CHARS[(0xF0 & pData[vI]) >>> 4];
            vChars[vJ++] = HEX_CHARS[0x0F & pData[vI]];
        }
        return new String(vChars);
    }

    /**
     * Converts a byte array (of length 4) into an integer.
     *
     * @param pTheData The bytes to convert to a value.
     * @param pLsbFirst true if the byte array starts with LSB.
     * @return the integer value of parameters.
     */
    public static int bytesToInt(final byte[] pTheData, final boolean pLsbFirst) {
        if (pTheData == null) {
            return 0;
        }

        byte[] vBytes = pTheData;
        if (pLsbFirst) {
            vBytes = swapByteOrder(pTheData);
        }

        int vArrayLength = vBytes.length;
        // Same padding rule as bytesToLong: short input is unsigned, and input longer than 4 bytes
        // keeps only the low 32 bits.
        if (vArrayLength < 4) {
            vBytes = ArrayUtils.concatenateByteArrays(new byte[4 - vArrayLength], vBytes);
        }
        BigInteger vBigInt = new BigInteger(vBytes);
        return vBigInt.intValue();

    }

    /**
     * Converts a long value to a bytes array.
     *
     * @param pLong A long value to be converted to a byte array.
     * @param pLen = the last number of bytes to return if Length parameter is valid.
     * @param pLsbFirst true if the byte array should start with LSB.
     * @return <br>
     *         A byte array representing the last pLen bytes of the primitive long param.
     */
    public static byte[] longToBytes(final long pLong, final int pLen,
            final boolean pLsbFirst) {

        int vLen = pLen;
        // Any length outside 1..8 falls back to all 8 bytes instead of failing.
        if (pLen < 1 || pLen > MAX_LONG_SIZE) {
            // out of range
            vLen = MAX_LONG_SIZE;
        }

        final byte[] vBytes = new byte[MAX_LONG_SIZE];
        vBytes[0] = (byte)(pLong >>> 56);
        vBytes[1] = (byte)(pLong >>> 48);
        vBytes[2] = (byte)(pLong >>> 40);
        vBytes[3] = (byte)(pLong >>> 32);
        vBytes[4] = (byte)(pLong >>> 24);
        vBytes[5] = (byte)(pLong >>> 16);
        vBytes[6] = (byte)(pLong >>> 8);
        vBytes[7] = (byte)(pLong >>> 0);

        byte[] vReturnBytes = new byte[vLen];

        // This keeps the lowest vLen bytes. Example: 0x0102030405060708L with length 3 gives {06,
        // 07, 08}, or {08, 07, 06} LSB first.
        int vI = MAX_LONG_SIZE - vLen;
        int vJ = 0;
        for (; vJ < vLen; vI++, vJ++) {
            vReturnBytes[vJ] = vBytes[vI];
        }

        if (pLsbFirst) { // swap the bytes
            byte[] vTmp = new byte[vReturnBytes.length];
            for (vI = 0; vI < vTmp.length; vI++) {
                vTmp[vI] = vReturnBytes[vReturnBytes.length - vI - 1];
            }

            vReturnBytes = vTmp;
        }

        return vReturnBytes;
    }

    /**
     * Converts an int value to a bytes array.
     *
     * @param pTheInt An int value to be converted to a byte array.
     * @param pLen The last number of bytes to return if Length parameter is valid.
     * @param pLsbFirst true if the byte array should start with LSB.
     * @return <br>
     *         A byte array representing the last pLen bytes of the primitive int param.
     */
    public static byte[] intToBytes(final int pTheInt, final int pLen,
            final boolean pLsbFirst) {

        int vLen = pLen;
        // Any length outside 1..4 falls back to all 4 bytes.
        if (pLen < 1 || pLen > 4) {
            // out of range
            vLen = 4;
        }

        byte[] vBb = new byte[vLen];

        int vJ = 0;

        if (pLsbFirst) {
            for (int vI = 0; vI < vLen; vI++) {
                vBb[vI] = (byte)((pTheInt >> vJ) & 0xFF);
                vJ += 8;
            }
        } else {
            // This fills from the end so the lowest byte lands last. Example: 0x01020304 with
            // length 2 gives {03, 04}, or {04, 03} LSB first.
            for (int vI = vLen - 1; vI >= 0; vI--) {
                vBb[vI] = (byte)((pTheInt >> vJ) & 0xFF);
                vJ += 8;
            }
        }
        return vBb;
    }

    /**
     * Converts a short value to a two byte array.
     *
     * @param pShortValue The short value to convert.
     * @param pLsbFirst true if the byte array should start with LSB.
     * @return A two byte array representing the short value.
     */
    public static byte[] shortToBytes(final short pShortValue, final boolean pLsbFirst) {
        if (pLsbFirst) {
            // Example: 0x1234 gives {0x34, 0x12} LSB first and {0x12, 0x34} otherwise.
            return new byte[] {(byte)(pShortValue & 0xFF), (byte)((pShortValue >> 8) & 0xFF)};
        }
        return new byte[] {(byte)((pShortValue >> 8) & 0xFF), (byte)(pShortValue & 0xFF)};
    }

    /**
     * Convert a signed byte,ie a byte whose highest bit (bit 7)
     * is treated as a sign, integer representation
     * @param pByte a byte integer representation
     * @return the integer (-128,...0..127) respresentation of the signed byte
     */
    public static byte unsignedByteToSignedByte(final int pByte) {
        // Only the low 8 bits are kept, so 255 gives -1 and 256 gives 0.
        return (byte)(pByte & 0xFF);
    }

    /**
     * Converts an int array to a signed byte array.
     *
     * @param pInts The int values to be converted to signed bytes.
     * @return A byte array describing the int values.
     */
    public static byte[] unsignedByteToSignedByte(final int[] pInts) {
        final byte[] vBytes = new byte[pInts.length];
        for (int vI = 0; vI < pInts.length; vI++) {
            vBytes[vI] = unsignedByteToSignedByte(pInts[vI]);
        }
        return vBytes;
    }

    /**
     * Converts a signed byte to an unsigned byte value.
     *
     * @param pByte A byte value to convert to an unsigned byte value.
     * @return An unsigned byte value.
     */
    public static int signedByteToUnsignedByte(final byte pByte) {

        /*
         * A signed byte takes the range from -128 to 127, an unsigned byte takes the range
         * from 0 to 255. The negative values are mapped to 128..255, so -1 corresponds to 255.
         */
        return pByte & 0xFF;
    }

    /**
     * Converts a byte array to an int array of unsigned byte values.
     *
     * @param pByte The bytes to be converted to unsigned bytes.
     * @return An int array describing the byte values.
     */
    public static int[] signedByteToUnsignedByte(final byte[] pByte) {
        final int[] vInt = new int[pByte.length];
        for (int vI = 0; vI < pByte.length; vI++) {
            vInt[vI] = signedByteToUnsignedByte(pByte[vI]);
        }
        return vInt;
    }

    /**
     * Method to decode a hextext string to a byte array.
     *
     * @param pData The hex string to be decoded and put into a byte array.
     * @return The byte array it was decoded to.
     */
    public static byte[] decodeHex(final String pData) {
        if (pData == null) {
            return null;
        }
        String vHexStr = pData;
        // An optional 0x or 0X prefix is dropped before the length check. So "0x" alone, like "",
        // yields an empty array.
        if (vHexStr.startsWith("0x") || vHexStr.startsWith("0X")) {
            vHexStr = vHexStr.substring(2);
        }
        final char[] vDataChars = vHexStr.toCharArray();
        if (vDataChars.length % 2 != 0) {
            return null;
        }
        final byte[] vBytes = new byte[vDataChars.length / 2];
        for (int vI = 0, vJ = 0; vJ < vDataChars.length; vI++) {
            // Character.digit accepts both cases. Example: "1A2b" gives {0x1A, 0x2B}.
            int vF = Character.digit(vDataChars[vJ++], 16) << 4;
            vF = vF | Character.digit(vDataChars[vJ++], 16);
            vBytes[vI] = (byte)(vF & 0xFF);
        }

        return vBytes;
    }

    /**
     * helper method for byte[] to string.
     *
     * @param pBytes - An (probably) ASCII encoded byte array string
     * @param pCharset - the encoding used for the bytes
     * @return - the bytes up to, but not including, the first null code unit. If there is no
     *         null code unit, the whole byte array is returned.
     */
    static byte[] getNullTerminatedByteArrayForString(final byte[] pBytes, final Charset pCharset) {
        // Expand to the remaining byte in pBytes to filter out 0x0000 sequences
        byte[] vBytes = pBytes;
        int vEncodingLength = 1;
        if (pCharset.equals(StandardCharset.UTF_16BE_CHARSET)
                || pCharset.equals(StandardCharset.UTF_16LE_CHARSET)
                || pCharset.equals(StandardCharset.UTF_16_CHARSET)) {
            vEncodingLength = 2;
        }

        // This can only be true for the two-byte UTF-16 case. One zero byte is appended so the
        // pairwise scan below never reads past the end.
        if (vBytes.length % vEncodingLength == 1) {
            vBytes = concatenateByteArrays(vBytes, new byte[1]);
        }

        // Find the first zero code unit
        int vNullIndex = 0;
        while (vNullIndex < vBytes.length) {

            boolean vNullSequenceFound = true;
            // Zero units are checked only at unit-aligned offsets. In UTF-16 a single zero byte
            // inside a character does not end the string.
            for (int vI = 0; vI < vEncodingLength; vI++) {
                if (vBytes[vNullIndex + vI] != 0) {
                    vNullSequenceFound = false;
                    break;
                }
            }
            if (vNullSequenceFound) {
                break;
            }
            vNullIndex += vEncodingLength;
        }

        // When no zero unit is found, vNullIndex equals the array length and the whole array comes
        // back.
        return getSubByteArray(vBytes, 0, vNullIndex);
    }

    /**
     * Converts a byte array to string.
     *
     * @param pBytes The bytes to be converted to a string.
     * @param pStart first byte to be converted in byte array.
     * @param pLength number of bytes in byte array to be converted.
     * @param pLittleEndian true if the byte array starts with last byte.
     * @return A string describing the bytes.
     */
    public static String bytesToString(final byte[] pBytes, final int pStart,
            final int pLength, final boolean pLittleEndian) {
        final StringBuilder vBuffer = new StringBuilder();
        for (int vI = 0; vI < pLength; vI++) {
            if (pLittleEndian) {
                // Little endian reads the range backwards. Example: start 2, length 3 reads
                // indices 4, 3, 2.
                vBuffer.append((char)pBytes[pLength + pStart - 1 - vI]);
            } else {
                // Each byte becomes one char directly, with no charset, so the result is
                // meaningful for ASCII content.
                vBuffer.append((char)pBytes[pStart + vI]);
            }
        }
        // trim() drops leading and trailing characters up to space, which includes zero padding
        // bytes.
        return vBuffer.toString().trim();
    }

    /**
     * Method to extract a little endian unsigned value from binary byte array.
     *
     * @param pBytes The bytes to read the value from.
     * @param pStart first byte to be converted in byte array.
     * @param pLength number of bytes in byte array to be converted.
     * @return A long value describing the bytes.
     */
    public static long getValueFromBytes(final byte[] pBytes, final int pStart,
            final int pLength) {
        long vResult = 0;
        double vCount = 0.0;

        // The end of the range must lie within the array. A negative pStart is not checked here.
        if ((pLength + pStart) > pBytes.length) {
            throw new IllegalArgumentException("Too many bytes in the calculation!");
        }

        if (pLength > MAX_LONG_SIZE) {
            throw new IllegalArgumentException("Too many bytes in the calculation!");
        }

        for (int vI = pStart; vI < pStart + pLength; vI++) {
            // Byte i is weighted by 256^i, so the first byte is least significant. Powers of 256
            // up to 256^7 are exact as doubles. Example: {0x34, 0x12} gives 0x34 + 0x12 * 256 =
            // 4660.
            vResult += unsignedByteToInt(pBytes[vI]) * (long)Math.pow(BASE_OF_BYTES, vCount);
            vCount++;
        }

        return vResult;
    }

    /**
     * Extracts an unsigned integer from a signed byte.
     *
     * @param pByte The byte to be converted.
     * @return unsigned integer describing the byte.
     */
    public static int unsignedByteToInt(final byte pByte) {
        int vValue = 0;

        // The byte is sign-extended to int, but only bits 0..7 are summed, so the result is always
        // 0..255. Example: -1 gives 255.
        vValue += (pByte & 1);
        vValue += (pByte & 2);
        vValue += (pByte & 4);
        vValue += (pByte & 8);
        vValue += (pByte & 16);
        vValue += (pByte & 32);
        vValue += (pByte & 64);
        vValue += (pByte & 128);
        return vValue;
    }

    /**
     * Serializes the content of a byte array to string.
     *
     * @param pByteArray The byte array to serialize.
     * @return The serialized string.
     */
    public static String toString(final byte[] pByteArray) {

        final StringBuilder vBuffer = new StringBuilder();

        for (long vI = 0; vI < pByteArray.length; vI++) {
            final long vVal = pByteArray[(int)vI] & 0xFF;
            // Every byte, the last included, is followed by ", ". Example: {0x0A, 0xFF} gives "0a,
            // ff, ".
            String vStr = Long.toHexString(vVal) + ", ";
            if (vVal < 16) {
                vStr = "0" + vStr;
            }
            vBuffer.append(vStr);
        }
        return vBuffer.toString();
    }

    /**
     * Splits the supplied byte array into chunks of data of given size. The last chunk might be
     * shorter depending on the length of the supplied array.
     *
     * @param pArray The byte array that is to be split.
     * @param pChunkLength The maximum length that each element (chunk) of the returned array is to
     *        have.
     * @return The supplied array split into chunks given by the maxLen parameter
     */
    public static byte[][] splitByteArray(final byte[] pArray,
            final int pChunkLength) {
        byte[][] vReturn = null;
        if (pArray != null) {
            // pChunkLength must be positive whenever the array is longer than it. Otherwise the
            // division or the array size fails.
            if (pArray.length > pChunkLength) {
                // This rounds up so the remainder gets its own chunk. Example: length 10 with
                // chunk 4 gives chunks of 4, 4 and 2.
                int vChunks = pArray.length / pChunkLength;
                if (pArray.length % pChunkLength > 0) {
                    ++vChunks;
                }
                vReturn = new byte[vChunks][];

                int vInterval = pChunkLength;
                int vStartIndex = 0;
                int vChunksRead = 0;
                while (vChunksRead < vChunks) {
                    // send what remains if less than remaining to fill up array
                    vInterval = Math.min(vInterval, pArray.length - vStartIndex);
                    vReturn[vChunksRead] = new byte[vInterval];
                    System.arraycopy(pArray, vStartIndex, vReturn[vChunksRead], 0, vInterval);
                    vStartIndex += vInterval;
                    ++vChunksRead;
                }
            } else {
                // nothing to split, return a copy of the source array as a single chunk
                vReturn = new byte[1][pArray.length];
                System.arraycopy(pArray, 0, vReturn[0], 0, pArray.length);
            }
        }
        return vReturn;
    }
}
