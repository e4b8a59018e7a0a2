package com.velnenor.cs.ma.fc.core.validate;

import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

/**
 * FC extension contract to detect the tampered devices.
 */
public interface TamperedDeviceDetector {

    /**
     * @param device the device to check
     * @return true tampered device, false unchanged device, null - status not known
     */
    Boolean isTampered(DeviceUnitDescriptor device);
}
