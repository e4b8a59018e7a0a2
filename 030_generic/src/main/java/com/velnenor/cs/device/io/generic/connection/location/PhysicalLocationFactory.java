/*
 * Turns a USB location from the device service into a PhysicalLocation of type USB, returning null
 * when no USB location is given.
 */
package com.velnenor.cs.device.io.generic.connection.location;

import com.velnenor.cs.osdeviceservice.api.USBLocation;

public final class PhysicalLocationFactory {

    /**
     * This constructor should never be used.
     */
    private PhysicalLocationFactory() {
    }

    public static PhysicalLocation create(USBLocation pUSBLocation) {
        if (pUSBLocation != null) {
            return new PhysicalLocation(PhysicalLocation.LocationType.USB, pUSBLocation);
        }
        return null;
    }
}
