package com.velnenor.cs.ma3.secs;

/**
 *
 * Data container interface for SECS protected data.
 * <p>
 */
public interface SECSData {

    /**
     * Return an ID for the used Certificate.
     *
     * @return an ID for the Certificate.
     */
    public String getAuthCertId();

    /**
     * Return the SECS data.
     *
     * @return the SECS data
     */
    public byte[] getSECSData();

    /**
     * Return an array of units with SECS protected data. A unit consists of a name and referenced
     * data.
     *
     * @return the array of units with SECS protected data.
     */
    public SECSUnitData[] getSECSUnitData();

}
