package com.velnenor.cs.generic.array;

/**
 * ArrayContainer class.
 * Contains a byte-array and it's length.
 */
class ArrayContainer {
    /**
     * The array is held by reference, so later changes to the caller's array show through
     * contents().
     */
    private byte[] aBytes = null;
    private long aLength = 0;


    /**
     * Constructor, creates an ArrayContainer.
     * 
     * @param pBytes
     *            - array of bytes
     */
    public ArrayContainer(byte[] pBytes) {
        aBytes = pBytes;
        // A null array throws NullPointerException here, so a container never holds null.
        aLength = pBytes.length;
    }


    /**
     * Returns the length of this segment of the ArrayContainer.
     * 
     * @return The length of this segment
     */
    public long length() {
        return aLength;
    }


    /**
     * Returns the byte-array with this segments content.
     * 
     * @return The byte-array
     */
    public byte[] contents() {
        return aBytes;
    }
}
