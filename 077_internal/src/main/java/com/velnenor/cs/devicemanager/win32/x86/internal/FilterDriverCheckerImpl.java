/*
 * Answers whether a named filter driver appears in the upper filter list of every device instance
 * in a set, and whether any instance carrying it needs a reboot. configure must be called first,
 * because both checks iterate the list and the name that it stores.
 */
package com.velnenor.cs.devicemanager.win32.x86.internal;

import com.velnenor.cs.devicemanager.api.DeviceInstanceInfo;
import com.velnenor.cs.devicemanager.api.FilterDriverChecker;

import java.util.LinkedList;

/**
 * filter driver checker implementation
 * implementation of {@link FilterDriverChecker}
 */
public class FilterDriverCheckerImpl  implements FilterDriverChecker {

    /**
     * list of device instance info
     * {@link DeviceInstanceInfo}
     */
    private LinkedList<DeviceInstanceInfo> aDeviceInstanceInfoList;

    /**
     * filter driver name
     */
    private String aFilterDriverName;

    @Override
    public void configure(
            LinkedList<DeviceInstanceInfo> aDeviceInstanceInfoList,
            String aFilterDriverName) {
        // A null list is replaced by an empty one, so both checks then see no devices.
        this.aDeviceInstanceInfoList =
                aDeviceInstanceInfoList == null
                    ? new LinkedList<DeviceInstanceInfo>()
                    : aDeviceInstanceInfoList;
        this.aFilterDriverName = aFilterDriverName;
    }

    @Override
    public boolean isPresentOnAllDevices() {
        // With an empty list the loop never runs, so true is returned.
        for (DeviceInstanceInfo lDeviceInstanceInfo : aDeviceInstanceInfoList) {
            if (!lDeviceInstanceInfo.hasProperty(
                    DeviceInstanceInfo.PROPERTY_FILTER_DRIVER, aFilterDriverName)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isRebootRequired() {
        for (DeviceInstanceInfo lDeviceInstanceInfo : aDeviceInstanceInfoList) {
            // A device counts here only when it both needs a reboot and carries the filter driver.
            if (lDeviceInstanceInfo.isRebootRequired()
                    && lDeviceInstanceInfo.hasProperty(
                            DeviceInstanceInfo.PROPERTY_FILTER_DRIVER, aFilterDriverName)) {
                return true;
            }
        }

        return false;
    }
}
