package com.velnenor.cs.devicemanager.api;

import java.util.LinkedList;

/**
 * An interface for finding filter drivers in a list of devices
 */
public interface FilterDriverChecker {

    /**
     * Set up the checker with which filter to look for
     * @param devices The list of devices to check
     * @param filterDriver Name of the filter driver to look for
     */
    void configure(LinkedList<DeviceInstanceInfo> devices, String filterDriver);

    /**
     * Return whether the filter driver is present on all devices
     * @return whether the filter driver is present on all devices
     */
    boolean isPresentOnAllDevices();

    /**
     * Return whether an reboot is required after install
     * @return whether an reboot is required after install
     */
    boolean isRebootRequired();
}
