/*
 * Runs a flash service for one device family over the S1 protocol. Each step is handed to a shared
 * utility object, together with the channel, the protocol and the file attributes from the service
 * configuration. initialize must be called first: it stores the context, channel and
 * identification result that the later methods read, then sends and configures the loader. The
 * send and update methods come next. finalize writes the TA flags and timestamp, stores tracking
 * data and shuts the protocol down.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Protocol and utilities are fixed at construction, while the context, channel and identification
 * result are filled in by initialize.
 */
abstract class S1MSM8230ServiceLogic implements GenericServiceLogic {
    private final S1Protocol aProtocol;
    private final S1ServiceLogicUtils aUtils;

    /**
     * These three are null until initialize runs, so calling log or any send method earlier throws
     * a NullPointerException.
     */
    private ExecutingContext aContext;
    private GenericChannel aChannel;
    private IdentificationResult aIdentificationResult;

    /**
     * Takes both collaborators directly, so no OSGi lookup takes place.
     */
    S1MSM8230ServiceLogic(
            final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        aProtocol = protocol;
        aUtils = utils;
    }

    /**
     * Looks up the protocol and utilities itself, which requires the concrete class to be loaded
     * from an OSGi bundle.
     */
    S1MSM8230ServiceLogic() {
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    public void initialize(final ExecutingContext context,
            final ExecutingServiceConfig config) throws IOException {
        // The context is assigned before the first log call because log reads aContext.
        aContext = context;
        log("Preparing service...");
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();
        // The loader must be sent before the USB buffer size is raised, because every later
        // transfer goes through the loaded code. The configuration flag is true only for BROWN
        // devices.
        aUtils.sendLoader(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cLOADER"));
        aUtils.configureLoader(aChannel, config, aProtocol,
                aIdentificationResult.getColor() == Color.BROWN);
        aUtils.useMaxUSBBufferSize(aChannel);
        log("...service successfully prepared.");
    }

    public void separateHeaderAndPayload(final boolean bSeparate) {
        aProtocol.setSeparateHeaderAndPayload(bSeparate);
    }

    public void setFlashInProgress(final boolean bValue) throws IOException {
        aUtils.setFlashInProgress(aChannel, aProtocol, bValue);
    }

    public String sendPartitionImage(final ExecutingServiceConfig config)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // The returned size string comes straight from the utility; the tag SYSTEMPARTITIONIMAGE
        // is passed with the APP_SW file.
        String size = null;
        size = aUtils.sendPartitionImage(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cAPP_SW"), "SYSTEMPARTITIONIMAGE");
        return size;
    }

    public String updateBoot(final ExecutingServiceConfig config)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // Replace the first digit of IDCODE_1 with "0"
        String identCode = new String(aProtocol.getCachedVersionResponseBytes(aChannel))
                .replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0");
        // For example, IDCODE_1="A3..." becomes IDCODE_1="03...". Only the first match is changed,
        // and the text is left as is when no IDCODE_1 value starts with a hex digit. The bytes are
        // decoded with the platform default charset.
        return aUtils.updateBootDelivery(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cAPP_SW"), "BOOT", identCode,
                aIdentificationResult.getBoot(), aIdentificationResult.getColor() == Color.BROWN);
    }

    public void sendAppSw(final ExecutingServiceConfig config, final List<String> tags)
            throws IOException {
        // A null tags list throws here, and an empty list sends an empty tag array.
        aUtils.sendZipFile(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cAPP_SW"), tags.toArray(new String[tags.size()]));
    }

    public boolean sendFSP(final ExecutingServiceConfig config, final List<String> tags,
            final boolean checkActivation) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException {
        // Stays false when checkActivation is off, so the FSP is then sent with the caller's tags
        // unchanged.
        boolean isSimLockActive = false;
        // SIM lock handling runs only when checkActivation is set. The SIMLockReusable identifier is
        // compared to "true" ignoring case.
        if (checkActivation) {
            // The SIMLockReusable identifier must be present, since equalsIgnoreCase is called on
            // it.
            isSimLockActive = aUtils.isActivationRequired(
                    aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"),
                    config);
            if (!isSimLockActive) {
                // The SIMLOCK tag values of the FSP file are appended to the caller's list, which
                // must therefore be modifiable and is changed for the caller too.
                tags.addAll(aUtils.getTagValues(config,
                        config.getAttribute(TessFile.class, "cFSP"),
                        new String[] {"SIMLOCK"}));
            } else {
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }
        // Sent after the tag handling, so any appended SIMLOCK tags are included.
        aUtils.sendZipFile(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cFSP"), tags.toArray(new String[tags.size()]));
        return isSimLockActive;
    }

    public void sendMSCDF(final ExecutingServiceConfig config) throws IOException {
        aUtils.sendZipFile(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cMS_CDF"), null);
    }

    public void sendELabel(final ExecutingServiceConfig config) throws IOException {
        // Only RED devices receive the e-label; for any other color this method does nothing.
        if (aIdentificationResult.getColor() == Color.RED) {
            aUtils.sendZipFile(aChannel, config, aProtocol,
                    config.getAttribute(TessFile.class, "cE_LABEL"), null);
        }
    }

    public void sendTA(final ExecutingServiceConfig config) throws IOException {
        aUtils.sendTaFile(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cTA"));
    }

    /**
     * This overloads rather than overrides Object.finalize, because it takes parameters.
     */
    public void finalize(final ExecutingServiceConfig config,
            final boolean performDefaultStartupReason) throws IOException {
        log("Finalizing service...");
        // The TA is opened with 2 here and closed after the timestamp and flag writes that depend
        // on it.
        aUtils.openTa(aChannel, aProtocol, 2);
        if (performDefaultStartupReason) {
            aUtils.resetStartupReason(aChannel, aProtocol);
            aUtils.resetStartupFlag(aChannel, aProtocol, aContext,
                    config.getAttribute(Boolean.class, "cRESET_STARTUP_FLAG"));
        }
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        // Clears the flag that setFlashInProgress may have set to true during flashing.
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        aUtils.storeTrackingAfter(aContext, config.getAttribute(TessFile.class, "cAPP_SW"),
                config.getAttribute(TessFile.class, "cFSP"));
        // Runs after the tracking data is stored, as the last step before the closing log message.
        shutdown();
        log("...successfully finalized.");
    }

    /**
     * The package-private accessors let subclasses reach the shared collaborators and the state
     * set by initialize.
     */
    S1ServiceLogicUtils getUtils() {
        return aUtils;
    }

    GenericChannel getChannel() {
        return aChannel;
    }

    IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    S1Protocol getProtocol() {
        return aProtocol;
    }

    void log(final String message) {
        aContext.log(message);
    }

    void shutdown() throws IOException {
        aProtocol.shutdown(aChannel);
    }

    private S1Protocol initProtocol() {
        // Uses the runtime class, so the bundle of the concrete subclass supplies the context for
        // the PROTOCOL_S1 lookup.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility utility = new ProtocolServiceUtility(bundleContext);
        return utility.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }
}
