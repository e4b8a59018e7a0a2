package com.velnenor.cs.osdeviceservice.api;

/**
 * Identity, parent, VID/PID, description and serial are fixed at construction; name, setup class,
 * USB location and session id may be null or set later.
 */
public class DeviceNode {

    private final UniqueDeviceId aUniqueDeviceId;
    private final UniqueDeviceId aParentUniqueDeviceId;
    private final VidPid aVidPid;
    private final String aDeviceDescription;
    private final String aSerialDeviceId;
    private String aDeviceName;
    private String aSetupClass;
    private USBLocation aUsbLocation;
    private String aFriendlyName;
    /**
     * Set only through setSessionID; null until then.
     */
    private String aSessionID;

    public DeviceNode(UniqueDeviceId pUniqueDeviceId,
                      UniqueDeviceId pParentUniqueDeviceId,
                      String pDeviceName,
                      VidPid pVidPid,
                      String pDeviceDescription,
                      String pSerialDeviceId,
                      String pSetupClass,
                      String pFriendlyName) {
        aUniqueDeviceId = pUniqueDeviceId;
        aParentUniqueDeviceId = pParentUniqueDeviceId;
        aDeviceName = pDeviceName;
        aVidPid = pVidPid;
        aDeviceDescription = pDeviceDescription;
        aSerialDeviceId = pSerialDeviceId;
        aSetupClass = pSetupClass;
        // USB location is never passed in; it stays null until setUSBLocation is called.
        aUsbLocation = null;
        aFriendlyName = pFriendlyName;
    }

    /**
     * Unique Device Identifier. Ex. \\?\USB#VID_0FCE&amp;PID_0DDE#SE2GKA6AS#{6ac27878-a6fa-4155-ba85-f98f491d4f33}
     *
     * @return - UniqueDeviceId
     */
    public UniqueDeviceId getUniqueDeviceId() {
        return aUniqueDeviceId;
    }

    /**
     * Parent Unique Device Identifier.
     *
     * @return - UniqueDeviceId
     */
    public UniqueDeviceId getParentUniqueDeviceId() {
        return aParentUniqueDeviceId;
    }

    /**
     * Device Name Ex. "EzDevAppMon - LGE65EEc5e15 (COM23)"
     *
     * @return - Device name as String
     */
    public String getDeviceName() {
        return aDeviceName;
    }

    /**
     * VID &amp; PID for the change device event
     *
     * @return - VidPid
     */
    public VidPid getVidPid() {
        return aVidPid;
    }

    /**
     * Return USB location device path
     *
     * @return - Device path to Usb location
     */
    public USBLocation getUSBLocation() {
        return aUsbLocation;
    }

    /**
     * Set USB location for a device path
     *
     * @param pUsbLocation - USB location to set for paired device path
     */
    public void setUSBLocation(USBLocation pUsbLocation) {
        aUsbLocation = pUsbLocation;
    }

    /**
     * Returns device description Ex. EzDevAppMon
     *
     * @return - Device description String
     */
    public String getDeviceDescription() {
        return aDeviceDescription;
    }

    /**
     * Returns the serial number e.g. LGE65EEc5e15
     *
     * @return - Device serial number
     */
    public String getSerialDeviceId() {
        return aSerialDeviceId;
    }

    /**
     * The Setup Class field holds the name of the same Device Setup Class as
     * the GUID. This is easier to read.
     *
     * @return - Setup class
     */
    public String getSetupClass() {
        return aSetupClass;
    }

    /**
     * Set session id for some services (ex. when using ADI interface)
     *
     * @param pSessionID
     */
    public void setSessionID(String pSessionID) {
        aSessionID = pSessionID;
    }

    /**
     * Get session id for some services (ex. when using ADI interface)
     *
     * @return session id
     */
    public String getSessionID() {
        return aSessionID;
    }

    /**
     * Device name, friendly name and session id are left out, so two nodes that differ only in
     * those print the same.
     */
    @Override
    public String toString() {
        String vString = "UniqueDeviceId=" + aUniqueDeviceId;
        vString += "\n";
        vString += "ParentUniqueDeviceId=" + aParentUniqueDeviceId;
        vString += "\n";
        vString += "VidPid=" + aVidPid;
        vString += "\n";
        vString += "UsbLocation=" + aUsbLocation;
        vString += "\n";
        vString += "DeviceDescription=" + aDeviceDescription;
        vString += "\n";
        vString += "SerialDeviceId=" + aSerialDeviceId;
        vString += "\n";
        vString += "SetupClass=" + aSetupClass;
        return vString;
    }

    /**
     * Returned as given to the constructor, possibly null.
     */
    public String getFriendlyName() {
        return aFriendlyName;
    }

}
