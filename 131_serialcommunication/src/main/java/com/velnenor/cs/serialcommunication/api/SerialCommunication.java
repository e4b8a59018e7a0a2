package com.velnenor.cs.serialcommunication.api;

import java.io.IOException;

/**
 *
 * API for native serial communication package.
 * Provides functions for communication with a serial device.
 *
 */

public interface SerialCommunication {

    /**
     * Open serial device connection.
     *
     * @throws IOException in case of open fail
     */
    public void open() throws IOException;

    /**
     * Close serial device connection.
     *
     * @throws IOException in case of close fail
     */
    public void close() throws IOException;

    /**
     * Set xon/xoff on device connection.
     *
     * @param enable true to enable else false.
     * @throws IOException in case of communication fail
     */
    public void setXonXoff(boolean enable) throws IOException;

    /**
     * Set baudrate on device connection.
     *
     * @param baudrate the baudrate
     * @throws IOException in case of communication fail
     */
    public void setBaudrate(int baudrate) throws IOException;

    /**
     * Send data to the device.
     *
     * @param data the data to send
     * @throws IOException in case of send fail
     */
    public void sendData(byte[] data) throws IOException;

    /**
     * Empty receive buffer in device connection.
     *
     * @throws IOException in case of communication fail
     */
    public void emptyRxBuffer() throws IOException;

    /**
     * Returns number of received bytes.
     *
     * @return RX byte count
     * @throws IOException in case of communication fail
     */
    public int rxByteCount() throws IOException;

    /**
     * Get received bytes. Fills supplied array.
     *
     * @param data array to fill with received data
     * @throws IOException in case of communication fail
     */
    public void getData(byte[] data) throws IOException;

    /**
     * Returns port number for this device connection.
     *
     * @return port number
     */
    public int getPortNumber();

    /**
     * Sends a signal break to the device.
     *
     * @throws IOException in case of communication fail
     */
    public boolean sigBreak() throws IOException;

}
