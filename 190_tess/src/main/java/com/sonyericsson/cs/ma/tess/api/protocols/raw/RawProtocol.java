package com.sonyericsson.cs.ma.tess.api.protocols.raw;

import com.sonyericsson.cs.ma.tess.api.protocols.Protocol;
import com.velnenor.cs.ma.domain.service.ServiceException;

/**
 * Sends and receives bytes on the channel of the device, without any framing.
 */
public interface RawProtocol extends Protocol {

    /**
     * Writes the data to the device.
     *
     * @param pData
     *            the bytes to send
     * @throws ServiceException
     *             if the data cannot be sent
     */
    void sendData(byte[] pData) throws ServiceException;

    /**
     * Reads data from the device.
     *
     * @param pExpectedBytes
     *            the number of bytes to read
     * @return the bytes read
     * @throws ServiceException
     *             if the data cannot be read
     */
    byte[] receiveData(int pExpectedBytes) throws ServiceException;

    /**
     * Sets the time a read waits for data.
     *
     * @param pMillis
     *            the timeout in milliseconds, greater than 0
     * @throws ServiceException
     *             if the timeout cannot be set
     */
    void setReadTimeOut(int pMillis) throws ServiceException;
}
