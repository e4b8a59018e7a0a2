package com.velnenor.cs.serialcommunication.api;

/**
 *
 * Obtains a reference to the serial communication
 * implementation
 *
 */
public interface SerialCommunicationFactory {

    /**
     * Get a SerialCommunication implementation for the COM port
     * with the supplied name.
     *
     * @param comPortNumber the COM port name, such as "COM3"
     * @return the SerialCommunication implementation
     */
    public SerialCommunication getSerialCommunication(String comPortNumber);
}
