/*
 * Describes where a device is attached: a location type plus a USB location holding the hub path,
 * port number, companion hub paths and ports, and device speed, along with a free-form name.
 * Equality compares type first, then treats two null USB locations as equal and one null as
 * different, and otherwise compares hub path, companion paths, port, companion ports and speed;
 * the name takes no part. Instances serve as hash map keys in DeviceGuardianStore.
 */
package com.velnenor.cs.device.io.generic.connection.location;

import com.velnenor.cs.osdeviceservice.api.USBLocation;

import java.util.ArrayList;
import java.util.List;

public class PhysicalLocation {

    public static enum LocationType {
        UNKNOWN, USB
    }

    private final USBLocation aLocation;
    private final LocationType aType;
    private String aName;

    public PhysicalLocation(LocationType pType, USBLocation pLocation) {
        this.aType = pType;
        this.aLocation = pLocation;
        this.aName = "";
    }

    @Override
    public String toString() {
        return "PhysicalLocation " + this.aType.toString() + ":\n" + this.aLocation;
    }

    public LocationType getType() {
        return this.aType;
    }

    /**
     * Joins hub path and port with a colon, so hub path "hubA" on port 2 gives "hubA:2".
     */
    public String getLocationString() {
        return this.aLocation.getUSBHubDevicePath() + ":" + this.aLocation.getUSBHubPortNumber();
    }

    /**
     * Pairs each companion hub path with the companion port at the same index, so the two lists
     * must line up; paths "hubA" and "hubB" with ports 1 and 4 give "hubA:1" and "hubB:4". With no
     * companions the list is empty.
     */
    public List<String> getCompanionLocationStrings() {
        List<String> vCompanionLocationStrings = new ArrayList<String>();

        int vIndex = 0;
        for (String vPath : this.aLocation.getUSBCompanionHubDevicePaths()) {
            vCompanionLocationStrings.add(vPath
                                          + ":"
                                          + this.aLocation.getUSBCompanionHubPortNumbers()
                                                  .get(vIndex++));
        }

        return vCompanionLocationStrings;
    }

    /**
     * Hashes only the wrapped USB location, so the name never affects the hash.
     */
    @Override
    public int hashCode() {
        return this.aLocation.hashCode();
    }

    @Override
    public boolean equals(Object pOther) {
        if (pOther instanceof PhysicalLocation) {
            PhysicalLocation vOther = (PhysicalLocation)pOther;

            if (this.aType != vOther.aType) {
                return false;
            }

            if (this.aLocation == null || vOther.aLocation == null) {
                if (this.aLocation == null && vOther.aLocation == null) {
                    return true;
                } else {
                    // Someone is null and someone is not.
                    return false;
                }
            }

            return isLocationIdentical(vOther);
        } else {
            return false;
        }
    }

    private boolean isLocationIdentical(PhysicalLocation pOther) {
        if (this.aLocation.getUSBHubDevicePath().equals(pOther.aLocation.getUSBHubDevicePath())
            && this.aLocation.getUSBCompanionHubDevicePaths().equals(pOther.aLocation.getUSBCompanionHubDevicePaths())
            && this.aLocation.getUSBHubPortNumber() == pOther.aLocation.getUSBHubPortNumber()
            && this.aLocation.getUSBCompanionHubPortNumbers().equals(pOther.aLocation.getUSBCompanionHubPortNumbers())
            && this.aLocation.getUSBDeviceSpeed().equals(pOther.getUSBSpeed())) {
            return true;
        }

        return false;
    }

    public void setName(String pName) {
        this.aName = pName;
    }

    public String getName() {
        return this.aName;
    }

    public String getUSBSpeed() {
        return this.aLocation.getUSBDeviceSpeed();
    }

}
