package com.sonyericsson.cs.ma.tess.api.device;

import com.velnenor.cs.ma.domain.device.Color;

/**
 * The identifiers that the identification of the connected device found.
 */
public interface IdentificationResult {

    /**
     * Gets the CDA of the device.
     *
     * @return the CDA
     */
    String getCDA();

    /**
     * Gets the CDF id of the device.
     *
     * @return the CDF id
     */
    String getCDF();

    /**
     * Gets the CID of the device.
     *
     * @return the CID
     */
    int getCID();

    /**
     * Gets the color of the device.
     *
     * @return the color
     */
    Color getColor();

    /**
     * Gets a DRM key of the device.
     *
     * @param pDRMKey
     *            the DRM key
     * @return the value of the DRM key
     */
    String getDRMKey(DRMKeys pDRMKey);

    /**
     * Gets the IMEI of the device.
     *
     * @return the IMEI
     */
    String getIMEI();

    /**
     * Gets the MEID of the device.
     *
     * @return the MEID
     */
    String getMEID();

    /**
     * Gets the TAC8 of the device.
     *
     * @return the TAC8
     */
    String getTAC8();

    /**
     * Gets the id of the application software of the device.
     *
     * @return the application software id
     */
    String getApplicationSoftwareID();

    /**
     * Gets the revision of the application software of the device.
     *
     * @return the application software revision
     */
    String getApplicationSoftwareRev();

    /**
     * Gets the version of the boot software of the device.
     *
     * @return the boot software version
     */
    String getBoot();

    /**
     * Gets an identifier of the device.
     *
     * @param pIdentifier
     *            the name of the identifier, e.g. "IMEI"
     * @return the value of the identifier
     */
    String getIdentifier(String pIdentifier);
}
