package com.velnenor.cs.ma.domain.ta;

/**
 * Changes a TA unit read from a TA file before it is written to the device.
 *
 */
public interface ModifyTAUnit {

    /**
     * Modify a TA unit.
     *
     * @param pUnit
     *            the unit as read from the TA file
     * @return the unit to write, which may be the given instance
     */
    TAUnit modify(TAUnit pUnit);
}
