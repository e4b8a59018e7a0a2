package com.velnenor.cs.ma.domain.ta;

/**
 * One trim area (TA) unit: the unit number and the data stored in it.
 *
 */
public class TAUnit {

    /**
     * The data array is stored by reference, not copied, and may be null when only the unit
     * number is of interest.
     */
    private final long aUnitNumber;
    private final byte[] aUnitData;

    /**
     * TAUnit constructor
     *
     * @param pUnitNumber
     *            the number of the unit
     * @param pUnitData
     *            the data of the unit
     */
    public TAUnit(long pUnitNumber, byte[] pUnitData) {
        aUnitNumber = pUnitNumber;
        aUnitData = pUnitData;
    }

    /**
     *
     * @return the unit number
     */
    public long getUnitNumber() {
        return aUnitNumber;
    }

    /**
     *
     * @return the unit data
     */
    public byte[] getUnitData() {
        return aUnitData;
    }
}
