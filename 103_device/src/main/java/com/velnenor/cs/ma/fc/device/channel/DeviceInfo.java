package com.velnenor.cs.ma.fc.device.channel;

/**
 * Info about the device.
 *
 */
public interface DeviceInfo {

    /**
     * @return the devices manufacturer
     */
    String getManufacturer();

    /**
     * @return the serial number of the device
     */
    String getSerialNumber();

    /**
     * @return the model name of the device
     */
    String getModel();

}
