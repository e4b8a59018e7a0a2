package com.velnenor.cs.ess.dist.representation.secs;

/**
 * Defines XML representation element of a SECS unit. Used for {@link SimlockSignatureRequest} and
 * {@link SimlockSignatureResponse}.
 */
public class SecsUnit {

    private String unitName;
    /**
     * Raw unit bytes; getters and setters share the array reference without copying.
     */
    private byte[] unitData;

    /**
     * Needed by binding frameworks that build the object empty and then call setters.
     */
    public SecsUnit() {
    }

    public SecsUnit(String unitName, byte[] unitData) {
        this.unitName = unitName;
        this.unitData = unitData;
    }

    public String getUnitName() {
        return unitName;
    }

    public byte[] getUnitData() {
        return unitData;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnitData(byte[] unitData) {
        this.unitData = unitData;
    }
}
