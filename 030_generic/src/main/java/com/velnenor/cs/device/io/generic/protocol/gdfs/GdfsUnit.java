package com.velnenor.cs.device.io.generic.protocol.gdfs;

/**
 * Represents one gdfs unit
 *
 */
public class GdfsUnit {
    /**
     * The setters make the numbers mutable, and the data array is stored by reference, not copied.
     */
    private long aBlockNumber;
    private long aUnitNumber;
    private byte[] aUnitData;

    /**
     * GdfsUnit constructor
     *
     * @param pBlockNumber
     *            block number for unit
     * @param pUnitNumber
     *            unit number for unit
     * @param pUnitData
     *            unit data
     */
    public GdfsUnit(long pBlockNumber, long pUnitNumber, byte[] pUnitData) {
        aBlockNumber = pBlockNumber;
        aUnitNumber = pUnitNumber;
        aUnitData = pUnitData;
    }

    /**
     *
     * @return the unit data
     */
    public byte[] getUnitData() {
        return aUnitData;
    }

    /**
     *
     * @return block number
     */
    public long getBlockNumber() {
        return aBlockNumber;
    }

    /**
     * No setter exists for the unit data.
     */
    public void setBlockNumber(long pBlockNumber) {
        aBlockNumber = pBlockNumber;
    }

    public void setUnitNumber(long pUnitNumber) {
        aUnitNumber = pUnitNumber;
    }

    public long getUnitNumber() {
        return aUnitNumber;
    }
}
