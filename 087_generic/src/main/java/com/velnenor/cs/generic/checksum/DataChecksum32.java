package com.velnenor.cs.generic.checksum;

/**
 * This class provides a way to append data to a stream and then get a checksum at the end.
 * The checksum used is CRC32 and it can also be called as a chunked checksum with the additional data to be added
 * per iteration.
 */

public class DataChecksum32 {
    /**
     * Holds the CRC register, always masked to the low 32 bits after each byte.
     */
    private long aChecksum;
    /**
     * Bit-reversed form of the CRC-32 polynomial, matching the right-shifting loop below.
     */
    private static final long P_32 = 0xEDB88320L;
    private static long aTable[] = new long[256];

    /**
     * Static table used in the checksum
     */
    static {
        long vCrc = 0;
        // Each entry is byte value vI shifted eight times through the polynomial. Only the write
        // after the eighth shift survives.
        for (int vI = 0; vI < 256; vI++) {
            vCrc = vI;
            for (int vJ = 0; vJ < 8; vJ++) {
                if ((vCrc % 2)==0) {
                    vCrc = ((vCrc >> 1) & 0xFFFFFFFFL);
                } else {
                    vCrc = ((vCrc >> 1) ^ P_32) & 0xFFFFFFFFL;
                }
                aTable[vI] = vCrc;
            }
        }
    }

    /**
     * Constructor for chunked CRC32 which resets the values
     */
    public DataChecksum32() {
        reset();
    }

    /**
     * Reset the checksum to its initial value
     */
    public void reset() {
        // Starts from 0, with no final inversion in getChecksum, so the value differs from
        // java.util.zip.CRC32 for the same data.
        aChecksum = 0;
    }

    /**
     * Do a checksum reset according to the DFU specification
     */
    public void resetForDFU() {
        // Starts the register at all ones instead of 0, for callers following the DFU rules.
        aChecksum = 0xFFFFFFFFL;
    }

    /**
     * Updates the current checksum based on the new data
     *
     * @param pInput The new data to add
     */
    public void update(byte[] pInput) {
        // A null array throws NullPointerException. An empty one leaves the checksum unchanged.
        for (int vI = 0; vI < 0 + pInput.length; vI++) {
            update(pInput[vI]);
        }
    }

    /**
     * Returns the current checksum value
     *
     * @return the current checksum value
     */
    public long getChecksum() {
        return aChecksum;
    }

    /**
     * Updates the current checksum based on the new data
     *
     * @param pInput The new data to add
     */
    private void update(byte pInput) {
        long vC = (long) (pInput & 0xFF) & 0xFFFFFFFFL;
        long vTmp = (aChecksum ^ vC) & 0xFFFFFFFFL;
        // The table index is the low byte of the register XORed with the input byte.
        int vIndex = (int) (vTmp & 0xFF);
        aChecksum = ((aChecksum >> 8) & 0xFFFFFFFFL)
                ^ aTable[vIndex];
        aChecksum &=  0xFFFFFFFFL;
    }
}
