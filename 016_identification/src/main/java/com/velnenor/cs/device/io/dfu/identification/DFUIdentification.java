/*
 * Reads a device's identity over a DFU channel and hands it to the generic identification base
 * class. readIdentifiers first asks the protocol for the SEMCIC size. Only for size 11 does it
 * also read boot, CDF and FS ids and versions; for any size it reads serial, model and software id
 * and version, keeping each in a field. The same size picks the hardware platform string, which a
 * model check can then override. setIdentifiers and getTracking publish those fields, so they only
 * carry data after readIdentifiers has run, and abortIdentification closes the channel that
 * readIdentifiers stored.
 */
package com.velnenor.cs.device.io.dfu.identification;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.dfu.DFUProtocol;
import com.velnenor.cs.device.io.dfu.identification.logging.DFUIdentificationErrorCodes;
import com.velnenor.cs.device.io.generic.identification.GenericIdentification;
import com.velnenor.cs.device.io.generic.identification.GenericIdentificationTracking;
import com.velnenor.cs.device.io.generic.identification.IdentificationDeviceRestarter;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.usbflashnative.api.DFUChannel;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

class DFUIdentification extends GenericIdentification {

    /**
     * Set by readIdentifiers and null until then, which is the case abortIdentification checks
     * for.
     */
    private GenericChannel aChannel;

    /**
     * Does every device query; it is either passed in or looked up as an OSGi service.
     */
    private DFUProtocol aProtocol;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    // Information collected during identification
    private String aSerial;
    private String aModel;
    private String aSWId;
    private String aSWVer;
    /**
     * Boot, CDF and FS values are only read when the SEMCIC size is 11, so for other sizes they
     * keep their previous value, which is null on a new instance.
     */
    private String aBootSWId;
    private String aBootSWVer;
    private String aCDFId;
    private String aCDFVer;
    private String aFSId;
    private String aFSVer;
    private String aHWPlatform;

    DFUIdentification(DFUProtocol aProtocol) {
        this.aProtocol = aProtocol;
    }

    /**
     * Looks up the PROTOCOL_DFU service through this class's own bundle context, so the bundle
     * must be active when this runs.
     */
    DFUIdentification() {
        // for OSGi
        BundleContext bCtx = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        aProtocol = new ProtocolServiceUtility(bCtx).getProtocolService(
                "PROTOCOL_DFU", DFUProtocol.class);
    }

    @Override
    public String getName() {
        return "DFUIdentification";
    }

    @Override
    public String getProtocolName() {
        return DFUProtocol.class.getSimpleName();
    }

    @Override
    public IdentifiersAndFlags readPlatformSpecificIdentifiers(final String pHwPlatform) {
        // DFU reads nothing platform-specific, so an empty set is returned for any platform.
        return new IdentifiersAndFlags();
    }

    @Override
    protected void readIdentifiers(IdentificationDeviceRestarter aIdentificationDeviceRestarter,
            GenericChannel aChannel) throws Exception {
        aLogger.info("DFU identification started");
        this.aChannel = aChannel;

        // Each query casts the stored channel to DFUChannel, so a channel of another type fails
        // here before anything is read.
        int aSemcicSize = aProtocol.getSemcicSize((DFUChannel) this.aChannel);

        switch (aSemcicSize) {
        case 11:
            aBootSWId = aProtocol.getBootSWId((DFUChannel) this.aChannel);
            aLogger.info("Boot ID: " + aBootSWId);
            aBootSWVer = aProtocol.getBootSWVersion((DFUChannel) this.aChannel);
            aLogger.info("Boot Version: " + aBootSWVer);

            aCDFId = aProtocol.getCDFId((DFUChannel) this.aChannel);
            aLogger.info("CDF ID: " + aCDFId);
            aCDFVer = aProtocol.getCDFVersion((DFUChannel) this.aChannel);
            aLogger.info("CDF Version: " + aCDFVer);

            aFSId = aProtocol.getFSId((DFUChannel) this.aChannel);
            aLogger.info("FS ID: " + aFSId);
            aFSVer = aProtocol.getFSVersion((DFUChannel) this.aChannel);
            aLogger.info("FS Version: " + aFSVer);
            break;
        default:
            // not supported
            break;
        }

        // These four values are read whatever the SEMCIC size is.
        aSerial = aProtocol.getSerialNumber((DFUChannel) this.aChannel);
        aLogger.info("Serial: " + aSerial);
        aModel = aProtocol.getModel((DFUChannel) this.aChannel);
        aLogger.info("Model: " + aModel);
        aSWId = aProtocol.getSoftwareId((DFUChannel) this.aChannel);
        aLogger.info("SW ID: " + aSWId);
        aSWVer = aProtocol.getSoftwareVersion((DFUChannel) this.aChannel);
        aLogger.info("SW Version: " + aSWVer);

        // The model override comes second because it replaces the size-based value and needs
        // aModel to be read already.
        aHWPlatform = getHWPlatform(aSemcicSize);
        fixHWPlatformIfCostanzaAP1(aSemcicSize);
        aLogger.info("HW platform: " + aHWPlatform);
        aLogger.info("DFU identification finished");
    }

    @Override
    protected void setIdentifiers() {
        setIdentifier("Serial", aSerial);
        setIdentifier("Model", aModel);
        setIdentifier("AppSWId", aSWId);
        setIdentifier("AppSWVer", aSWVer);
        setIdentifier("BootSWId", aBootSWId);
        setIdentifier("BootSWVer", aBootSWVer);
        // The CDF getters fall back to the software values, while boot and FS values are passed
        // unchanged and may be null.
        setIdentifier("CDFId", getCDFId());
        setIdentifier("CDFVer", getCDFVer());
        setIdentifier("CDA", getCDFId()); // DFU doesn't produce CDA id, use CDF id instead
        setIdentifier("CDAVer", getCDFVer());
        setIdentifier("FSId", aFSId);
        setIdentifier("FSVer", aFSVer);
        setIdentifier("HWPlatform", aHWPlatform);
    }

    @Override
    protected GenericIdentificationTracking getTracking() {
        // Uses the raw CDF fields rather than the fallback getters, so it can hold null where
        // setIdentifiers reports software values.
        GenericIdentificationTracking aGenericIdentificationTracking = new GenericIdentificationTracking(
                "NA", aModel, null, aSWId, aSWVer, aCDFId, aCDFVer, null, null);
        return aGenericIdentificationTracking;
    }

    @Override
    protected void abortIdentification() throws IOException {
        // Null when identification stopped before readIdentifiers, in which case there is nothing
        // to close.
        if (aChannel != null) {
            aChannel.close();
        }
    }

    /**
     * Example: a size-4 device never reads a CDF id, so aCDFId is null and the software id is
     * returned; an empty string falls back in the same way.
     */
    String getCDFId() {
        if (aCDFId == null || aCDFId.isEmpty()) {
            // Doesn't produce CDF Id
            return aSWId;
        }

        return aCDFId;
    }

    String getCDFVer() {
        if (aCDFVer == null || aCDFVer.isEmpty()) {
            // Doesn't produce CDF Ver
            return aSWVer;
        }

        return aCDFVer;

    }

    /**
     * Size 5 or 11 maps to STM32F437xx and size 4 to STM_J2. Any other size logs EC_DA_000 and
     * keeps the STM32F437xx default.
     */
    private String getHWPlatform(int aSemcicSize) {
        String aHWPlatform = "HW_PLATFORM_DFU_STM32F437xx";

        switch (aSemcicSize) {
        case 5:
        case 11:
            aHWPlatform = "HW_PLATFORM_DFU_STM32F437xx";
            break;
        case 4:
            aHWPlatform = "HW_PLATFORM_DFU_STM_J2";
            break;
        default:
            aLogger.warn(DFUIdentificationErrorCodes.EC_DA_000, "Unknown SEMCIC size: "
                    + aSemcicSize);
            aLogger.debug("Trying HWPlatform: " + aHWPlatform);
        }

        return aHWPlatform;
    }

    /**
     * A size-4 device whose model is costanza, ignoring case, is reported as STM32F437xx instead
     * of STM_J2. The size test runs first, so aModel only has to be non-null for size 4.
     */
    private void fixHWPlatformIfCostanzaAP1(int aSemcicSize) {
        if ((aSemcicSize == 4) && (aModel.equalsIgnoreCase("costanza"))) {
            aHWPlatform = "HW_PLATFORM_DFU_STM32F437xx";
        }
    }
}
