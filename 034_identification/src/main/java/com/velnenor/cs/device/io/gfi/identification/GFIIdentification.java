/*
 * Identifies a device over the GFI protocol as a GenericIdentification subclass. readIdentifiers
 * has to run first: it keeps the channel, asks the protocol for the device id, model, hardware id
 * and application software id and version, derives IMEI, TAC8, MEID and manufacturer code from the
 * device id, and caches each value in a field. setIdentifiers and getTracking only publish those
 * cached fields, so calling them earlier hands on nulls. abortIdentification closes the channel
 * kept by readIdentifiers, if there is one.
 */
package com.velnenor.cs.device.io.gfi.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.gfi.GFIProtocol;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * This class is responsible for the generic identification of devices that supports GFI protocol by
 * implementing the generic identification abstract class.
 */
class GFIIdentification extends GenericIdentification {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Stays null until readIdentifiers stores the channel it is given.
     */
    private GenericChannel aChannel;
    private GFIProtocol aProtocol;

    /**
     * Filled by readIdentifiers and read by setIdentifiers and getTracking; a second
     * readIdentifiers call overwrites them.
     */
    private String aImei;
    private String aTac8;
    private String aMeid;
    private String aManCode;
    private String aModel;
    private String aHwId;
    private String aAPPSWId;
    private String aAPPSWVer;

    /* Constructor taking the protocol directly.
     * The default constructor acquires it through {@link ProtocolServiceUtility}.
     */
    GFIIdentification(GFIProtocol aProtocol) {
        this.aProtocol = aProtocol;
    }

    /**
     * Looks up the protocol registered as PROTOCOL_GFI through this class's own bundle context, so
     * this constructor works only when the class is loaded from an OSGi bundle.
     */
    GFIIdentification() {
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        aProtocol = new ProtocolServiceUtility(bundleContext)
                                        .getProtocolService("PROTOCOL_GFI", GFIProtocol.class);
    }

    @Override
    public String getName() {
        return "GFIIdentification";
    }

    @Override
    public String getProtocolName() {
        return GFIProtocol.class.getSimpleName();
    }

    @Override
    public IdentifiersAndFlags readPlatformSpecificIdentifiers(final String pHwPlatform) {
        // GFI reads no platform-specific identifiers, so an empty set is returned whatever
        // platform name is passed.
        return new IdentifiersAndFlags();
    }

    /**
     * The method extracts IMEI, TAC8, MEID, manufacturer code, model, HW id and APP SW id and version
     */
    @Override
    protected void readIdentifiers(final IdentificationDeviceRestarter restarter,
                                   final GenericChannel aChannel) throws Exception {
        aLogger.info("GFI identification started");
        // Kept so abortIdentification can close this same channel; the parameter shadows the
        // field, hence this.aChannel in the calls below.
        this.aChannel = aChannel;

        // The device id is read once, and the four identifiers that follow are all derived from
        // that one string rather than from separate protocol reads.
        String deviceId  = aProtocol.getDeviceId(this.aChannel);
        aImei = getImei(deviceId);
        aLogger.info("Imei: " + aImei);
        aTac8 = getTac8(deviceId);
        aLogger.info("Tac8: " + aTac8);
        aMeid = getMeid(deviceId);
        aLogger.info("Meid" + aMeid);
        aManCode = getManCode(deviceId);
        aLogger.info("ManCode: " + aManCode);
        // Each call below is a separate read on the channel; if any throws, the exception
        // propagates and the fields after it keep their earlier values.
        aModel = aProtocol.getModel(this.aChannel);
        aLogger.info("Model: " + aModel);
        aHwId = aProtocol.getHWId(this.aChannel);
        aLogger.info("HwId: " + aHwId);
        aAPPSWId = aProtocol.getAppSWId(this.aChannel);
        aLogger.info("APPSW Id: " + aAPPSWId);
        aAPPSWVer = aProtocol.getAPPSWVersion(this.aChannel);
        aLogger.info("APPSW Version: " + aAPPSWVer);
        aLogger.info("GFI identification finished");
    }

    /**
     * sets the extracted values as identifiers
     */
    @Override
    protected void setIdentifiers() {
        setIdentifier("Model"             , aModel);
        setIdentifier("HWId"              , aHwId);
        setIdentifier("IMEI"              , aImei);
        setIdentifier("TAC8"              , aTac8);
        setIdentifier("MEID"              , aMeid);
        setIdentifier("ManufacturerCode"  , aManCode);
        setIdentifier("AppSWVer"          , aAPPSWVer);
        setIdentifier("AppSWId"           , aAPPSWId);
        // The platform is a fixed value, not something read from the device.
        setIdentifier("HWPlatform"        , "HW_PLATFORM_GFI");
    }

    /**
     * Returns the extracted statistics
     */
    @Override
    protected GenericIdentificationTracking getTracking() {
        // Fields not read through GFI are passed as null or "NA"; the argument order must match
        // the tracking constructor, which has no MEID slot.
        GenericIdentificationTracking aStats = new GenericIdentificationTracking(aImei,
                                                                                 aModel,
                                                                                 null,
                                                                                 aAPPSWId,
                                                                                 aAPPSWVer,
                                                                                 "NA",
                                                                                 "NA",
                                                                                 null,
                                                                                 null);
        return aStats;
    }

    /**
     * aborts identification by closing the channel
     */
    @Override
    protected void abortIdentification() throws IOException {
        // Covers an abort that arrives before readIdentifiers has stored a channel.
        if (aChannel != null) {
            aChannel.close();
        }
    }
}
