package com.velnenor.cs.ma3.client.emma.ui.model;

import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import org.eclipse.core.runtime.PlatformObject;

/**
 * The model of a connected device visible for the user in the UI. It only holds attributes which can
 * be visible for the user in the UI.
 */
public class DeviceUnitModel extends PlatformObject {

    /**
     * This fallback text is used only by getModel(). The other getters return their raw values,
     * which may be empty.
     */
    private static final String DEFAULT_DEVICE_DETAILS_TEXT = EmmaUIMessages.ConnectedDevice_NotAvailable;

    /**
     * This starts as the "unknown" text, not empty, so getModel() returns it until setModel is
     * called. Setting null or an empty string switches getModel() to the "not available" text.
     */
    private String aModel = EmmaUIMessages.ConnectedDevice_Unknown;

    private DeviceID<?> aDeviceID;

    /**
     * The array is stored and returned as the same reference, with no copy made.
     */
    private byte[] aDeviceIcon;

    /**
     * This flag is one-way; nothing in this class sets it back to false.
     */
    private boolean aIsNoLongerConnected = false;

    /**
     * These text fields start empty rather than null, so UI code can show them without a null
     * check. The setters still accept null.
     */
    private String aSoftwareInfo = "";

    private String aCustomizationInfo = "";

    private String aSpcInfo = "";

    private String aMoreInfo = "";

    private String aAdditionalActivatedInfo = "";

    private String aAdditionalRollbackInfo = "";

    private DeviceUnitDescriptor.SimLockStatus aSimLockStatus;

    /**
     * The product id stays null until set, unlike the text fields above.
     */
    private String aProductId;

    private String aMemoryConfiguration = "";

    private String aHomeCalibrationInfo;

    private boolean aIsHomeCalibrated;


    /**
     * Creates an object with empty data.
     */
    public DeviceUnitModel() {
        aSimLockStatus = null;
        aHomeCalibrationInfo = "";
        aIsHomeCalibrated = false;
    }


    /**
     * Sets device icon
     * @param pImageData raw image data
     */
    public void setDeviceIcon(byte[] pImageData) {
        aDeviceIcon = pImageData;
    }


    /**
     * @return raw image data
     */
    public byte[] getDeviceIcon() {
        return aDeviceIcon;
    }


    /**
     * Sets device type model
     * @param pModel device type
     */
    public void setModel(String pModel) {
        aModel = pModel;
    }


    /**
     * Sets device id
     * @param pID device ID
     */
    public void setDeviceID(DeviceID<?> pID) {
        aDeviceID = pID;
    }


    /**
     * @return device id
     */
    public DeviceID<?> getDeviceID() {
        return aDeviceID;
    }


    /**
     * Gets the type of the device.
     *
     * @return The device type
     */
    public String getModel() {
        return getValueOrDefault(aModel);
    }


    @Override
    public String toString() {
        // This needs a device id to have been set.
        return "Model: " + aModel + "\n"
            + "DeviceID (" + aDeviceID.getClass().getSimpleName() + "): " + aDeviceID.toString();
    }


    /**
     * Gets the value or the default value if value is null or empty.
     * @param pValue the value to check
     * @return the delivered value if valid else default value
     */
    private String getValueOrDefault(String pValue) {
        // Null and empty values are treated the same: both become the "not available" text.
        if (pValue == null || pValue.isEmpty()) {
            return DEFAULT_DEVICE_DETAILS_TEXT;
        }
        return pValue;
    }


    /**
     * Marks the connected device as no longer connected, removed from hub.
     * But the data for the device can still be shown in the UI for convenience.
     */
    public void setNoLongerConnected() {
        aIsNoLongerConnected = true;
    }


    /**
     * @return {@code true} if device no longer connected.
     *         {@code false} if device is in current connected set.
     */
    public boolean isNoLongerConnected() {
        return aIsNoLongerConnected;
    }



    /**
     * @return SimLockStatus - The simlock status of the unit
     */
    public DeviceUnitDescriptor.SimLockStatus getSimLockStatus() {
        return aSimLockStatus;
    }


    /**
     * @param pSimLockStatus The simlock status to set
     */
    public void setSimLockStatus(DeviceUnitDescriptor.SimLockStatus pSimLockStatus) {
        aSimLockStatus = pSimLockStatus;
    }


    /**
     * Sets software information in text visible for end user.
     * @param pSoftwareInfo in human readable presentation for UI
     */
    public void setSoftwareInfo(String pSoftwareInfo) {
        aSoftwareInfo = pSoftwareInfo;
    }


    /**
     * @return get software information
     */
    public String getSoftwareInfo() {
        return aSoftwareInfo;
    }


    /**
     * Sets customization info in text visible for end user.
     * @param pCustomizationInfo in human readable presentation for UI
     */
    public void setCustomizationInfo(String pCustomizationInfo) {
        aCustomizationInfo = pCustomizationInfo;
    }


    /**
     * @return get customization info
     */
    public String getCustomizationInfo() {
        return aCustomizationInfo;
    }


    /**
     * Sets spc information in text visible for end user.
     * @param pSpcInfo in human readable presentation for UI
     */
    public void setSpcInfo(String pSpcInfo) {
        aSpcInfo = pSpcInfo;
    }


    /**
     * @return get spc info.
     */
    public String getSpcInfo() {
        return aSpcInfo;
    }


    /**
     * Sets home calibration information and an internal home calibration status code
     * @param pHomeCalibrationInfo The home calibration info visible in UI
     * @param pIsHomeCalibrated Home calibration status saved as a simple code
     */
    public void setHomeCalibrationInfo(String pHomeCalibrationInfo, boolean pIsHomeCalibrated) {
        // The text and the boolean are set together so the two cannot drift apart. The boolean is
        // not derived from the text.
        aHomeCalibrationInfo = pHomeCalibrationInfo;
        aIsHomeCalibrated = pIsHomeCalibrated;
    }


    /**
     * @return The home calibration info visible in UI
     */
    public String getHomeCalibrationInfo() {
        return aHomeCalibrationInfo;
    }


    /**
     * @return The home calibration status saved as a simple code
     */
    public boolean isHomeCalibrated() {
        return aIsHomeCalibrated;
    }


    /**
     * Sets more information about the device that will show for end user.
     * @param pInfo the information
     */
    public void setMoreInfo(String pInfo) {
        aMoreInfo = pInfo;
    }


    /**
     * @return the more info
     */
    public String getMoreInfo() {
        return aMoreInfo;
    }


    /**
     * Sets more information about the running service execution.
     * @param pInfo the information
     */
    public void setAdditionalActivatedInfo(String pInfo) {
        aAdditionalActivatedInfo = pInfo;
    }


    /**
     * @return the additional activated info
     */
    public String getAdditionalActivatedInfo() {
        return aAdditionalActivatedInfo;
    }


    /**
     * Sets more information about the rollback of execution on this device.
     * @param pInfo the information
     */
    public void setAdditionalRollbackInfo(String pInfo) {
        aAdditionalRollbackInfo = pInfo;
    }


    /**
     * @return the additional rollback info
     */
    public String getAdditionalRollbackInfo() {
        return aAdditionalRollbackInfo;
    }


    /**
     * The product id of the device
     * @return product id or null if not set
     */
    public String getProductId() {
        return aProductId;
    }


    /**
     * Sets the product id of the device
     * @param pProductId the product id to set
     */
    public void setProuctId(String pProductId) {
        aProductId = pProductId;
    }


    /**
     * Sets memory config for UI.
     * @param pMemoryConfiguration the configuration of the device
     */
    public void setMemoryConfiguration(String pMemoryConfiguration) {
        aMemoryConfiguration = pMemoryConfiguration;
    }


    /**
     * @return the memory configuration of this device
     */
    public String getMemoryConfiguration() {
        return aMemoryConfiguration;
    }
}
