package com.sonyericsson.cs.ma.tess.api.protocols.dfu;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.protocols.Protocol;
import com.velnenor.cs.ma.domain.service.ServiceException;

/**
 * Gives access to a device in DFU (device firmware upgrade) mode.
 */
public interface DFUProtocol extends Protocol {

    /**
     * Gets the model of the device.
     *
     * @return the model
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getModel() throws ServiceException;

    /**
     * Gets the serial number of the device.
     *
     * @return the serial number
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSerialNumber() throws ServiceException;

    /**
     * Gets the software id of the device.
     *
     * @return the software id
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSoftwareId() throws ServiceException;

    /**
     * Gets the software version of the device.
     *
     * @return the software version
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSoftwareVersion() throws ServiceException;

    /**
     * Sends a file to the device.
     *
     * @param pFile
     *            the file to send
     * @throws ServiceException
     *             if the file cannot be sent
     */
    void sendFile(TessFile pFile) throws ServiceException;
}
