package com.velnenor.cs.device.io.generic.protocol.legacy;

/**
 * EmpUtility is a utility class that has helper functions to the E&P protocol
 *
 */
public class EmpUtility {
    private EmpUtility() {
        //never instantiate
    }


    /**
     *
     * @param pIsTrue
     * @return 1 if true, otherwise 0
     */
    public static byte setTrueValue(boolean pIsTrue) {
        return pIsTrue ? (byte) 0x001 : (byte) 0x000;
    }

    /**
     * Concatenate two byte arrays.
     * Can handle the case that one of the byte arrays are null.
     * If both of the byte arrays are null, however, null will also be returned.
     * 
     *
     * @param pByteArrayFirst
     *            the first byte array
     * @param pByteArraySecond
     *            the second byte array
     * @return the concatenated byte array
     */
    public static byte[] concatenateByteArrays(byte[] pByteArrayFirst, byte[] pByteArraySecond) {
        // If both arrays are null, the result is null.
        byte[] vNewArray = null;

        // Even the single-array case returns a new copy, never the input array itself.
        if (pByteArrayFirst == null && pByteArraySecond != null) {
            vNewArray = new byte[pByteArraySecond.length];
            System.arraycopy(pByteArraySecond, 0, vNewArray, 0, pByteArraySecond.length);
        } else if (pByteArrayFirst != null && pByteArraySecond != null) {
            // For example, lengths 2 and 3 give a 5-byte array with the second array starting at
            // index 2.
            vNewArray = new byte[pByteArrayFirst.length + pByteArraySecond.length];
            System.arraycopy(pByteArrayFirst, 0, vNewArray, 0, pByteArrayFirst.length); // Concatenate
            System.arraycopy(pByteArraySecond, 0, vNewArray, pByteArrayFirst.length, pByteArraySecond.length);
        } else if (pByteArrayFirst != null) {
            vNewArray = new byte[pByteArrayFirst.length];
            System.arraycopy(pByteArrayFirst, 0, vNewArray, 0, pByteArrayFirst.length);
        }
        return vNewArray;

    }

}
