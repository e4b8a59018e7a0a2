package com.sonyericsson.cs.ma.tess.api.protocols.at;

import com.sonyericsson.cs.ma.tess.api.protocols.Protocol;
import com.velnenor.cs.ma.domain.service.ServiceException;

/**
 * Gives access to a device that is controlled with AT commands.
 */
public interface ATProtocol extends Protocol {

    /**
     * The platforms a device controlled with AT commands can report.
     */
    public enum AT_PLATFORM {
        /**
         * The central platform.
         */
        CENTRAL,

        /**
         * The 09 platform.
         */
        OPEN_09
    }

    /**
     * Disables the echo of the commands.
     *
     * @throws ServiceException
     *             if the command fails
     */
    void disableEcho() throws ServiceException;

    /**
     * Gets the ACPU information.
     *
     * @return the ACPU information
     * @throws ServiceException
     *             if the command fails
     */
    String getACPU() throws ServiceException;

    /**
     * Gets the platform of the device.
     *
     * @return the platform
     * @throws ServiceException
     *             if the command fails
     */
    AT_PLATFORM getATPlatform() throws ServiceException;

    /**
     * Gets the CDA id.
     *
     * @return the CDA id
     * @throws ServiceException
     *             if the command fails
     */
    String getCDAId() throws ServiceException;

    /**
     * Gets the IMEI.
     *
     * @return the IMEI
     * @throws ServiceException
     *             if the command fails
     */
    String getIMEI() throws ServiceException;

    /**
     * Gets the software information.
     *
     * @return the software information
     * @throws ServiceException
     *             if the command fails
     */
    String getSoftwareInfo() throws ServiceException;

    /**
     * Tells whether the device is activated.
     *
     * @return true if the device is activated
     * @throws ServiceException
     *             if the command fails
     */
    boolean isActivated() throws ServiceException;

    /**
     * Restarts the device.
     *
     * @throws ServiceException
     *             if the command fails
     */
    void restartDevice() throws ServiceException;

    /**
     * Selects the TE character set.
     *
     * @throws ServiceException
     *             if the command fails
     */
    void selectTECharSet() throws ServiceException;

    /**
     * Starts up the USB of the device.
     *
     * @throws ServiceException
     *             if the command fails
     */
    void startupUSB() throws ServiceException;

    /**
     * Sets the boot flag.
     *
     * @throws ServiceException
     *             if the command fails
     */
    void setBootFlag() throws ServiceException;
}
