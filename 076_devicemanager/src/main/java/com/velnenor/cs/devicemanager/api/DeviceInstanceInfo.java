package com.velnenor.cs.devicemanager.api;

/**
 * Interface for information on a device instance
 */
public interface DeviceInstanceInfo {
    /**
     * Name of device property that specifies device filter driver.
     */
    public static final String PROPERTY_FILTER_DRIVER  = "filter.driver";

    /**
     * Whether the device requires a reboot to finish installing
     * @return Whether the device requires a reboot to finish installing
     */
    boolean isRebootRequired();

    /**
     * Whether the device has the specified property name/value.
     * @param name The property name
     * @param value The property value
     * @return Whether the device has the specified property name/value.
     */
    boolean hasProperty(String name, String value);
}
