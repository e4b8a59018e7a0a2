package com.velnenor.cs.ma.domain.identifier;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.device.Color;

import java.util.Optional;

/**
 * Generic interface for identification results. Depending on what knowledge the
 * service logic has of the device, more or less data will be provided.
 *
 */
public interface IdentificationResult
{

    /**
     * Returns the IMEI of the device if available otherwise empty string.
     *
     * @return the IMEI
     */
    public String getIMEI();

    /**
     * Returns the Color of the device if available otherwise
     * {@link com.velnenor.cs.ma.domain.device.Color#UNKNOWN}.
     *
     * @return the Color of the device
     */
    public Color getColor();

    /**
     * Returns the boot mode of the device if available otherwise empty string.
     *
     * @return the boot mode of the device
     */
    public String getBoot();

    /**
     * Returns the security state type of the device if available. Otherwise return
     * {Optional#empty()} which means the security state type is not reportable (because not include in SL)
     * or unknown (failed to get security state type from device).
     *
     * @return the security state type of the device
     */
    public Optional<SecurityStateType> getSecurityStateType();

    /**
     * Returns the requested identifier if available otherwise empty string.
     *
     * @param pIdentifierKey The name of the identifier to get (e.g. serial number)
     * @return the identifier of the device if available otherwise empty string
     */
    String getIdentifier(String pIdentifierKey);

    /**
     * Returns the MEID of the device if available otherwise empty string.
     *
     * @return the MEID, the identifier "MEID"
     */
    default String getMEID() {
        return getIdentifier("MEID");
    }

    /**
     * Returns the xfl version of the device if available, or {@link Optional#empty()} otherwise.
     *
     * @return the xfl version of the device if available
     */
    Optional<String> getXflVer();
}
