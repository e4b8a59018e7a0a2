package com.velnenor.cs.devicemanager.win32.x86.internal;

import com.velnenor.cs.devicemanager.api.DeviceInstanceInfo;

import java.util.LinkedList;

/**
 * device instance info impl
 * implementation of {@link DeviceInstanceInfo}
 */
public class DeviceInstanceInfoImpl implements DeviceInstanceInfo {

    /**
     * list of driver info
     * {@link DriverInfoImpl}
     */
    private final LinkedList<DriverInfoImpl> aDriverInfoList =
        new LinkedList<DriverInfoImpl>();

    /**
     * flags representing the current state of the device
     */
    private final long aStatus;

    /**
     * device problem code
     */
    private final long aProblemNumber;

    /**
     * indicates whether a reboot is required
     */
    private final boolean aRebootRequired;

    /**
     * device ID
     */
    private final String aDeviceID;

    /**
     * list of upper filter strings
     */
    private final String[] aUpperFilterList;

    /**
     * Constructor
     * @param aStatus status
     * @param aProblemNumber problem number
     * @param aRebootRequired reboot flag
     * @param aDeviceID device id
     * @param aUpperFilterList upper filter list
     */
    public DeviceInstanceInfoImpl(
            long aStatus,
            long aProblemNumber,
            boolean aRebootRequired,
            String aDeviceID,
            String[] aUpperFilterList) {
        super();
        this.aStatus = aStatus;
        this.aProblemNumber = aProblemNumber;
        this.aRebootRequired = aRebootRequired;
        this.aDeviceID = aDeviceID;
        // A null filter list becomes an empty array, so hasProperty and toString can iterate
        // without a null check.
        this.aUpperFilterList = aUpperFilterList == null ? new String[] {} : aUpperFilterList;
    }

    /**
     * add driver info
     * @param aDriverInfo {@link DriverInfoImpl}
     * @return true if added
     */
    public boolean add(DriverInfoImpl aDriverInfo) {
        return aDriverInfoList.add(aDriverInfo);
    }

    @Override
    public boolean isRebootRequired() {
        return aRebootRequired;
    }

    /**
     * Only the key "filter.driver" is supported; any other key gives false. The key is compared
     * case-sensitively, but filter names are matched ignoring case, so "MyFilter" matches
     * "myfilter". A null key throws NullPointerException.
     */
    @Override
    public boolean hasProperty(String aPropertyKey, String aPropertyVal) {
        if (!aPropertyKey.equals(PROPERTY_FILTER_DRIVER)) {
            return false;
        }
        for (String lUpperFilter : aUpperFilterList) {
            if (lUpperFilter.equalsIgnoreCase(aPropertyVal)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String lRet = "Driver info: ";

        for (DriverInfoImpl lDriverInfo : aDriverInfoList) {
            lRet += ("{" + lDriverInfo.toString() + "}, ");
        }

        // This always adds a second ", " after the driver list, including when the list is empty.
        lRet += ", ";
        // Status and problem number are shown as upper-case hex, e.g. 25 becomes "19".
        lRet += ("Status: " + Long.toHexString(aStatus).toUpperCase() + ", ");
        lRet += ("Problem number: " + Long.toHexString(aProblemNumber).toUpperCase() + ", ");
        lRet += ("Device Id match string: "  + aDeviceID + ", ");
        lRet += "Upper filters: ";

        for (String lUpperFilter : aUpperFilterList) {
            lRet += "{" + lUpperFilter + "}, ";
        }

        return lRet;
    }
}
