package com.velnenor.cs.ma.devicecleanup.internal;

import com.velnenor.cs.devicemanager.api.DeviceInstanceMatch;

/**
 * DeviceInstanceMatchImpl implements DeviceInstanceMatch to be used in device instance removal.
 * <p>
 * 
 * @see com.velnenor.cs.deviceremover.DeviceRemoverHelper
 */
public class DeviceInstanceMatchImpl implements DeviceInstanceMatch {

    /**
     * String to be matched, unique for this object.
     */
    private String aMatchString;
    /**
     * Registry property of matching key. Legal values are 0 and 1.
     */
    private int aRegistryProperty = 1;

    /**
     * Constructor taking a device property as integer and the value as string.
     * <p>
     * Supporting only string values.
     * 
     * @param aRegistryProperty
     *          the device registry property code (0 or 1)
     * @param aMatchString
     *          the string to match
     * @throws IllegalArgumentException if the registry property code is not legal
     */
    public DeviceInstanceMatchImpl(int aRegistryProperty, String aMatchString) {
        // Only 0 and 1 are accepted, and any other code fails before a field is set. The match
        // string is not checked and may be null.
        switch (aRegistryProperty) {
        case 0 :
        case 1 :
            // Setting this field here overrides its default of 1.
            this.aRegistryProperty = aRegistryProperty;
            this.aMatchString = aMatchString;
            break;
        default :
            // An unsupported code from NetworkDeviceData propagates out of the DeviceMatchListImpl
            // constructor.
            throw new IllegalArgumentException(
                    "Illegal registry property argument: " + aRegistryProperty); //$NON-NLS-1$
            }
    }

    /**
     * Returns the registry property code for the object.
     * 
     * @return the registry property code
     */
    @Override
    public int getProperty() {
        return aRegistryProperty;
    }

    /**
     * Returns the string to be matched during device removal.
     * 
     * @return the string to be matched in the device registry
     */
    @Override
    public String getMatchString() {
        return aMatchString;
    }

}
