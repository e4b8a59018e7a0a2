package com.velnenor.cs.generic.bytes;

import com.velnenor.cs.generic.array.ArrayVector;

/**
 * ByteBuffer
 * 
 * A simple ByteBuffer implementation that stores the appended byte-arrays in an ArrayVector.
 */
public class ByteBuffer {
    
    private ArrayVector aArrayVector = null;
    private long aLength = 0;

    
    /**
     * Constructor, creates an ByteBuffer.
     */
    public ByteBuffer() {
        // Capacity 1 is only the starting size; the vector grows as arrays are appended.
        aArrayVector = new ArrayVector(1);
        aLength = 0;
    }


    /**
     * Constructor, creates an ByteBuffer.
     *
     * @param pBytes The initial content.
     */
    public ByteBuffer(final byte[] pBytes) {
        aArrayVector = new ArrayVector(1);
        aArrayVector.addArray(pBytes);
        aLength = pBytes.length;
    }


    /**
     * Appends the content of a byte-array to the ByteBuffer.
     *
     * @param pBytes    the array to append
     * @return  true upon successful completion, false otherwise
     */
    public boolean append(final byte[] pBytes) {
        aArrayVector.addArray(pBytes);
        // The chunk is stored by reference, so changing pBytes after append changes the buffer
        // content.
        aLength += pBytes.length;

        // Always true; a null array throws NullPointerException instead of returning false.
        return true;
    }


    /**
     * Appends the content of another ByteBuffer.
     *
     * @param pBuffer    the buffer to append.
     * @return    True upon successful completion, false otherwise.
     */
    public boolean append(final ByteBuffer pBuffer) {
        return append(pBuffer.getBytes());
    }


    /**
     * Appends one byte to the ByteBuffer.
     *
     * @param pByte     the byte to append.
     * @return  true upon successful completion, false otherwise.
     */
    public boolean append(final byte pByte) {
        byte[] vArray = new byte[1];
        vArray[0] = pByte;
        return append(vArray);
    }


    /**
     * Returns the ByteBuffer as a byte array.
     *
     * @return  The ByteBuffer as a byte array
     */
    public byte[] getBytes() {
        byte[] vBytes;
        // Flattens all chunks into one new array; the cast assumes the total length fits in an
        // int.
        byte[] vCopy = new byte[(int) aLength];
        long vCopyPos = 0;
        for (long vI = 0; vI < aArrayVector.size(); vI++) {
            vBytes = aArrayVector.arrayAt(vI);
            System.arraycopy(vBytes, 0, vCopy, (int) vCopyPos, vBytes.length);
            vCopyPos += vBytes.length;
        }
        return vCopy;
    }


    /**
     * Converts this buffer into a string of two-char representation
     * of the byte-value in hex (returning lower case).
     *
     * @return Current byte buffer as a hex string.
     */
    @Override
    public String toString() {
        byte[] vBytes = getBytes();
        StringBuilder vStringBuilder = new StringBuilder();
        long vVal;
        
        for (long vI = 0; vI < vBytes.length; vI++) {
            // Masking with 0xff turns negative bytes into 0..255, so -1 prints as "ff".
            vVal = vBytes[(int) vI] & 0xff;
            String vString = Long.toHexString(vVal);
            
            if (vString.length() < 2) {
                // Pads single hex digits so every byte takes two characters, e.g. 10 becomes "0a".
                vString = "0" + vString;
            }
            
            vStringBuilder.append(vString);
            
        }
        return vStringBuilder.toString();
    }


    /**
     * Returns a part of the ByteBuffer as a ByteBuffer.
     *
     * @param pStartIndex	Index to start at.
     * @param pEndIndex		End of the buffer that is to be returned
     *
     * @return The requested ByteBuffer
     */
    private ByteBuffer subBuffer(final long pStartIndex, final long pEndIndex) {
        long vS = aArrayVector.getIndexFromOffset(pStartIndex);
        long vE = 0;
        // The end index is exclusive, and an end equal to the length has no chunk of its own, so
        // the last byte's chunk is looked up.
        if (pEndIndex == aLength) {
            vE = aArrayVector.getIndexFromOffset(pEndIndex - 1);
        } else {
            vE = aArrayVector.getIndexFromOffset(pEndIndex);
        }
        byte[] vBytes;
        long vOffset;
        long vLen = pEndIndex - pStartIndex;
        if (vLen < 1) {
            throw new ArrayIndexOutOfBoundsException((int) vLen);
        }

        if (vS == -1) {
            throw new ArrayIndexOutOfBoundsException((int) pStartIndex);
        } else if (vE == -1) {
            throw new ArrayIndexOutOfBoundsException((int) pEndIndex);
        }

        byte[] vCopy = new byte[(int) vLen];
        long vCopyPos = 0;

        for (long vI = vS; vI <= vE; vI++) {
            vBytes = aArrayVector.arrayAt(vI);
            vOffset = 0;
            if (vI == vS) {
                // Only the first chunk starts mid-way; later chunks are copied from their start.
                vOffset = pStartIndex - aArrayVector.getOffsetFromIndex(vI);
            }
            // Caps each copy at what is still needed and what the chunk holds, so the last chunk
            // is cut at pEndIndex.
            long vCopyLength = Math.min(vLen - vCopyPos, vBytes.length - vOffset);
            System.arraycopy(vBytes, (int) vOffset, vCopy, (int) vCopyPos, (int) vCopyLength);
            vCopyPos += vCopyLength;
            
        }
        return new ByteBuffer(vCopy);
    }


    /**
     * Cuts a part of the buffer as a byte array.
     *
     * @param pStartIndex		Index to start at.
     * @param pEndIndex			Index to end before.
     *
     * @return The requested parts as a byte-array.
     */
    public byte[] subArray(final int pStartIndex, final int pEndIndex) {
        ByteBuffer vBuffer = subBuffer(pStartIndex, pEndIndex);
        return vBuffer.getBytes();
    }


    /**
     * Get the byte in the given index
     * @param pIndex the index inside ByteBuffer to get the byte.
     * @return byte at pIndex
     */
    public byte byteAt(final long pIndex) {
        ByteBuffer vBuffer = subBuffer(pIndex, pIndex + 1);
        byte[] vBytes = vBuffer.getBytes();
        return vBytes[0];
    }                                                                                                 


    /**
     * Returns the index of the first appearance of the given bytes value in the buffer
     *
     * @param pByte     The byte to find.
     *
     * @return The index of the byte in this buffer or -1 if the byte is not found.
     */
    public int indexOf(final byte pByte) {
        byte[] vBytes;
        boolean vFound = false;
        int vCount = 0;

        if (aLength < 1) {
            // no chance to find it in an empty buffer.
            return -1;
        }

        // The loop ends by return; once past the last chunk, arrayAt throws rather than returning
        // null.
        for (int vI = 0; !vFound; vI++) {
            vBytes = aArrayVector.arrayAt(vI);

            if (vBytes == null) {
                // no more chance to find it due to non-hit and end of buffer...
                break;
            }
            for (int vJ = 0; vJ < vBytes.length; vJ++) {
                if (vBytes[vJ] == pByte) {
                    vFound = true;
                    return vCount;
                }
                vCount++;

                /* 
                 * As aLength can end at any index, we need to cut the
                 * search at aLength.
                 */
                if (vCount >= aLength) {
                    return -1;
                }
            }
        }
        return -1;
    }


    /**
     * Getter for the length of the array buffer.
     *
     * @return This ArrayBuffer length (Cast down to int)
     */
    public int length() {
        // Lengths over Integer.MAX_VALUE wrap when cast to int.
        return (int) aLength;
    }
}
