package com.sonyericsson.cs.ma.tess.api.protocols;

import com.velnenor.cs.ma.domain.service.ServiceException;

/**
 * Gives access to the software versions, certificate roots and identifiers that the connected
 * device reports in its version response. Each call reads the value from the device.
 */
public interface VersionResponse {

    /**
     * Gets the whole version response.
     *
     * @return the version response as the device sends it
     * @throws ServiceException
     *             if the device cannot be read
     */
    byte[] getVersionResponseAsBytes() throws ServiceException;

    /**
     * Gets the name of the software root certificate.
     *
     * @return the software root
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSoftwareRoot() throws ServiceException;

    /**
     * Gets the AID of the software.
     *
     * @return the software AID
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSoftwareAID() throws ServiceException;

    /**
     * Gets the SIN version.
     *
     * @return the SIN version
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSINVersion() throws ServiceException;

    /**
     * Gets the name of the SIM lock root certificate.
     *
     * @return the SIM lock root
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getSIMLockRoot() throws ServiceException;

    /**
     * Gets the protocol version.
     *
     * @return the protocol version
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getProtocolVersion() throws ServiceException;

    /**
     * Gets the loader version.
     *
     * @return the loader version
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getLoaderVersion() throws ServiceException;

    /**
     * Gets the name of the loader root certificate.
     *
     * @return the loader root
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getLoaderRoot() throws ServiceException;

    /**
     * Gets the AID of the loader.
     *
     * @return the loader AID
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getLoaderAID() throws ServiceException;

    /**
     * Gets the IMEI (the device id).
     *
     * @return the IMEI
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getIMEI() throws ServiceException;

    /**
     * Gets the hash of the public key.
     *
     * @return the public key hash
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getHashPublicKey() throws ServiceException;

    /**
     * Gets the hardware configuration root certificate.
     *
     * @return the hardware configuration root
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getHardwareConfigurationRoot() throws ServiceException;

    /**
     * Gets the EROM version.
     *
     * @return the EROM version
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getEROMVersion() throws ServiceException;

    /**
     * Gets the name of the EROM root certificate.
     *
     * @return the EROM root
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getEROMRoot() throws ServiceException;

    /**
     * Gets the AID of the EROM.
     *
     * @return the EROM AID
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getEROMAID() throws ServiceException;

    /**
     * Gets the name of the customization root certificate.
     *
     * @return the customization root
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getCustomizationRoot() throws ServiceException;

    /**
     * Gets the AID of the customization.
     *
     * @return the customization AID
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getCustomizationAID() throws ServiceException;

    /**
     * Gets the product id.
     *
     * @return the product id
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getProductId() throws ServiceException;

    /**
     * Gets the rooting status.
     *
     * @return the rooting status
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getRootingStatus() throws ServiceException;

    /**
     * Gets the information about the memory device.
     *
     * @return the memory device information
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getMemoryDeviceInfo() throws ServiceException;

    /**
     * Gets the hardware revision number.
     *
     * @return the hardware revision number
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getHardwareRevisionNumber() throws ServiceException;

    /**
     * Gets the hardware configuration information.
     *
     * @return the hardware configuration information
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getHWConfInfo() throws ServiceException;

    /**
     * Gets the ID code 1.
     *
     * @return the ID code 1
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getIDCode1() throws ServiceException;

    /**
     * Gets the OTP data 1.
     *
     * @return the OTP data 1
     * @throws ServiceException
     *             if the device cannot be read
     */
    String getOTPData1() throws ServiceException;
}
