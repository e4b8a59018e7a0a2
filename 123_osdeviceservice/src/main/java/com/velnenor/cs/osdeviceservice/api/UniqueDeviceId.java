/*
 * Immutable wrapper around a device identifier string that compares, hashes and prints by that
 * string.
 */
package com.velnenor.cs.osdeviceservice.api;

public class UniqueDeviceId {

    private final String aUniqueDeviceId;

    public UniqueDeviceId(String pUniqueDeviceId) {
        aUniqueDeviceId = pUniqueDeviceId;
    }

    public String getUniqueDeviceId() {
        return aUniqueDeviceId;
    }

    @Override
    public boolean equals(Object pOther) {
        boolean vIsEqual = false;
        if (pOther instanceof UniqueDeviceId) {
            UniqueDeviceId vOtherId = (UniqueDeviceId) pOther;
            // The instanceof check makes null and other types unequal, and the string match is
            // exact and case-sensitive.
            vIsEqual = vOtherId.getUniqueDeviceId().equals(aUniqueDeviceId);
        }
        return vIsEqual;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so ids work as map keys.
        return aUniqueDeviceId.hashCode();
    }

    @Override
    public String toString() {
        return "UniqueDeviceId = [" + aUniqueDeviceId + "]";
    }
}
