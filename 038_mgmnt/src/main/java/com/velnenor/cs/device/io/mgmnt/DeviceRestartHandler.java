package com.velnenor.cs.device.io.mgmnt;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;

/**
 * In order to restart a device and make sure it is registered again
 * in the device stack, you need to use this on the service interface.
 * First prepareForRestart should be called. Then the device should be
 * restarted. Then waitForRestart will wait for the device to be
 * registered again.
 * After each call to prepareForRestart, there must be a call to
 * waitForRestart with the same parameters.
 */
public interface DeviceRestartHandler {
    /**
     * Prepares for a restart of the device. This operation must be called when the device is
     * still present in the list of connected devices.
     * @param pDevice the device that is being restarted.
     */
    public void prepareForRestart(USBDevice pDevice);

    /**
     * Undos the operation above, i.e. removes all information stored in the restartstore.
     * Used when releasing the device.
     * @param pDevice the device that is being restarted.
     */
    public void removeRestartingDevice(USBDevice pDevice);

    /**
     * Waits for device to be restarted and reenter the device stack. The same physical
     * location must be used.
     * @param pDevice the device that is being restarted.
     * @param pTimeout the maximum time to spend waiting for the restart
     * @return the device if the restart was successful else null.
     */
    public USBDevice waitForRestart(USBDevice pDevice, long pTimeout);
}
