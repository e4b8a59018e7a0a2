/*
 * Reads a device's identity over an SFI protocol channel and exposes it as named identifiers and
 * as a tracking record. readIdentifiers queries the protocol one value at a time and stores each
 * value in a field. setIdentifiers and getTracking only read those fields, so they give device
 * values only after readIdentifiers has run. The channel is kept so that abortIdentification can
 * close it. The protocol is either passed in or, with the no-argument constructor, looked up as
 * the PROTOCOL_SFI service through this class's bundle context.
 */
package com.velnenor.cs.device.io.sfi.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.sfi.SFIProtocol;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class SFIIdentification extends GenericIdentification {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Set by readIdentifiers and null until then, which abortIdentification checks for.
     */
    private GenericChannel aChannel;
    private SFIProtocol aProtocol;
    private String aImei;
    private String aModel;
    private String aSWId;
    private String aSWVer;
    private String aCDF;
    private String aCDFVer;
    private String aTAC8;
    private String aSignInfo;

    public SFIIdentification(SFIProtocol sfiProtocol) {
        aProtocol = sfiProtocol;
    }

    public SFIIdentification() {
        // This works only when the class was loaded by an OSGi bundle, since it needs that
        // bundle's context.
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aProtocol = new ProtocolServiceUtility(context).getProtocolService(
                "PROTOCOL_SFI", SFIProtocol.class);
    }

    @Override
    public String getName() {
        return "SFIIdentification";
    }

    @Override
    public String getProtocolName() {
        return SFIProtocol.class.getSimpleName();
    }

    @Override
    public IdentifiersAndFlags readPlatformSpecificIdentifiers(final String pHwPlatform) {
        // No platform-specific reads are made, so the result is an empty IdentifiersAndFlags
        // whatever pHwPlatform is.
        return new IdentifiersAndFlags();
    }

    @Override
    protected void readIdentifiers(IdentificationDeviceRestarter restarter, GenericChannel channel)
            throws Exception {

        aLogger.info("SFI identification started");

        aChannel = channel; // needed for abortIdentification()

        aImei = aProtocol.getImei(aChannel);
        aLogger.info("Imei: " + aImei);

        // Worked out from the IMEI just read rather than queried, so it costs no extra call on the
        // channel.
        aTAC8 = getTac8FromImei(aImei);
        aLogger.info("TAC8: " + aTAC8);

        aModel = aProtocol.getPhoneName(aChannel);
        aLogger.info("Model: " + aModel);

        aSignInfo = aProtocol.getSecurityMode(aChannel);
        aLogger.info("SecMode: " + aSignInfo);

        aSWId = aProtocol.getSoftwareId(aChannel);
        aLogger.info("Software Id: " + aSWId);

        aSWVer = aProtocol.getSoftwareVersion(aChannel);
        aLogger.info("Software Version: " + aSWVer);

        aCDF = aProtocol.getCustomizationId(aChannel);
        aLogger.info("CDF Id: " + aCDF);

        aCDFVer = aProtocol.getCustomizationVersion(aChannel);
        aLogger.info("CDF Version: " + aCDFVer);

        aLogger.info("SFI identification finished");
    }

    @Override
    protected void setIdentifiers() {
        setIdentifier("Model", aModel);
        setIdentifier("SignInfo", aSignInfo);
        setIdentifier("TAC8", aTAC8);
        setIdentifier("IMEI", aImei);
        setIdentifier("CDFId", aCDF);
        setIdentifier("CDFVer", aCDFVer);
        setIdentifier("AppSWVer", aSWVer);
        setIdentifier("AppSWId", aSWId);
        // The platform is a fixed constant and is not read from the device.
        setIdentifier("HWPlatform", "HW_PLATFORM_SFI");
    }

    @Override
    protected GenericIdentificationTracking getTracking() {
        // The null arguments are values this identification does not read from the device.
        return new GenericIdentificationTracking(aImei,
                aModel, null, aSWId, aSWVer, aCDF, aCDFVer, null, null);
    }

    @Override
    protected void abortIdentification() throws IOException {
        // The channel is null when readIdentifiers has not yet stored one, and then there is
        // nothing to close.
        if (aChannel != null) {
            aChannel.close();
        }
    }

    private String getTac8FromImei(String imei) {
        String tac8 = "None";
        // A length over 7 means at least 8 characters, so substring(0, 8) stays in range. For
        // example, a 15-digit IMEI 356938035643809 gives 35693803, while null or a 7-character
        // value gives None.
        if (imei != null && imei.length() > 7) {
            tac8 = imei.substring(0, 8);
        }
        return tac8;
    }
}
