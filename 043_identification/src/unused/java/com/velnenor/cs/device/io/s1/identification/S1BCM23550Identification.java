/*
 * Adapts the common S1 identification to a device where several readings become fixed values.
 * Colour, both AIDs, factory-fresh, SIM-lock and activation status are set to constants instead of
 * being queried from the device. The MSN stands in for the IMEI in tracking and is also published
 * as "Serial". Fixed CDFId and SecurityStateType values are set after the common identifiers.
 */
package com.velnenor.cs.device.io.s1.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 *
 * Special handling of S1 BCM23550. The MSN is used in place of the IMEI for
 * tracking and as the serial identifier. The values for CDFId and
 * SecurityStateType are hardcoded.
 *
 */
public class S1BCM23550Identification extends S1Identification {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String BROOKS_CDF_ID = "1291-6001";
    private static final String BROOKS_SECURITY_STATE_TYPE = "COMMERCIAL";

    @Override
    public String getName() {
        return "S1BCM23550Identification";
    }

    /**
     * Set specific identifiers
     */
    @Override
    protected void setIdentifiers() {
        // The common identifiers go first, so the three set below come after them, including
        // "CDFId", which the common step also sets.
        super.setIdentifiers();

        aLogger.info("Setting hardcoded CDFId");
        setIdentifier("CDFId", BROOKS_CDF_ID);

        aLogger.info("Setting Serial identifier to same as MSN.");
        // aMSN is filled by the inherited setMSN during readIdentifiers, so this needs that step
        // to have run.
        setIdentifier("Serial", aMSN);

        aLogger.info("Setting hardcoded SecurityStateType");
        setIdentifier("SecurityStateType", BROOKS_SECURITY_STATE_TYPE);
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.device.io.s1.identification.S1Identification#getHWPlatform()
     */
    @Override
    protected String getHWPlatform() {
        return "HW_PLATFORM_S1_BCM23550";
    }

    @Override
    protected GenericIdentificationTracking getTracking() {
        // The MSN fills both the IMEI slot and the serial slot, CDF id and version are reported as
        // "NA", and the last two arguments are null.
        return new GenericIdentificationTracking(aMSN, aModel, aMSN,
                aSW, aSWVer, "NA", "NA", null, null);
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.device.io.s1.identification.S1Identification#setColor()
     */
    @Override
    protected void setColor() {
        aColor = "None";
    }

    @Override
    protected void setLoaderAid(GenericChannel channel) {
        aLoaderAid = "None";
    }

    @Override
    protected void setSoftwareAid(GenericChannel channel) {
        aSWAid = "None";
    }

    @Override
    protected void setFactoryFresh() {
        // With this constant, the common setSIMLockReusable always yields "false", because it
        // requires factory-fresh to be "true".
        aIsFactoryFresh = "false";
    }

    @Override
    protected void setSIMLocked() {
        aSIMLockCustomized = "false";
    }

    @Override
    protected void setActivated() {
        aActivated = "true";
    }

}
