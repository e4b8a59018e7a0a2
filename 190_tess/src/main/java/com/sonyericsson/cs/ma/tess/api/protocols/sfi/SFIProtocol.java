package com.sonyericsson.cs.ma.tess.api.protocols.sfi;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.protocols.Protocol;
import com.velnenor.cs.ma.domain.service.ServiceException;

/**
 * Gives access to a device that is flashed with the SFI protocol: an application processor (AP)
 * image and a baseband processor (BP) image.
 */
public interface SFIProtocol extends Protocol {

    /**
     * Makes the device enter flash mode.
     *
     * @throws ServiceException
     *             if the command fails
     */
    void enterFlashMode() throws ServiceException;

    /**
     * Gets the customization id.
     *
     * @return the customization id
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getCustomizationId() throws ServiceException;

    /**
     * Gets the customization version.
     *
     * @return the customization version
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getCustomizationVersion() throws ServiceException;

    /**
     * Gets the IMEI.
     *
     * @return the IMEI
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getImei() throws ServiceException;

    /**
     * Gets the security mode.
     *
     * @return the security mode
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSecurityMode() throws ServiceException;

    /**
     * Gets the software id.
     *
     * @return the software id
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSoftwareId() throws ServiceException;

    /**
     * Gets the software version.
     *
     * @return the software version
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSoftwareVersion() throws ServiceException;

    /**
     * Sends the application processor image.
     *
     * @param pFlashImage
     *            the image to send
     * @throws ServiceException
     *             if the image cannot be sent
     */
    void sendAPImage(TessFile pFlashImage) throws ServiceException;

    /**
     * Sends the baseband processor image.
     *
     * @param pBaseBandImage
     *            the image to send
     * @throws ServiceException
     *             if the image cannot be sent
     */
    void sendBPImage(TessFile pBaseBandImage) throws ServiceException;

    /**
     * Gets the phone name.
     *
     * @return the phone name
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getPhoneName() throws ServiceException;
}
