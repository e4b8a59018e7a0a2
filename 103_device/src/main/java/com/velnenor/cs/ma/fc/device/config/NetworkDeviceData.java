package com.velnenor.cs.ma.fc.device.config;

/**
 * Devices are concluded using registry entries that identifies the corresponding
 * network device. The identified network device is matched with a string to be
 * sure if this is the right third party tool (and driver).
 *
 */
public class NetworkDeviceData {

    /**
     * Plain int rather than a named constant, so any registry property identifier can be passed
     * through unchanged.
     */
    private final int registryProperty;
    private final String stringToMatch;

    /**
     * Neither argument is checked; a null match string is stored as is and returned by the getter.
     */
    public NetworkDeviceData(int registryProperty, String stringToMatch) {
        this.registryProperty = registryProperty;
        this.stringToMatch = stringToMatch;
    }

    /**
     * @return A Windows registry property
     */
    public int getRegistryProperty() {
        return registryProperty;
    }

    /**
     * @return The string to match to verify that this is the corresponding device.
     */
    public String getStringToMatch() {
        return stringToMatch;
    }
}
