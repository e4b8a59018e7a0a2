package com.velnenor.cs.ma.fc.core.equipment.connector;

/**
 * The USBConnector represents a USB connector with DeviceUnit connected to it.
 *
 */
public interface USBConnector extends Connector {

}
