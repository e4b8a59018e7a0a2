/*
 * Runs an S1-protocol flashing service for MT6589 devices by passing each step to a shared
 * S1ServiceLogicUtils helper, together with the channel and protocol held in fields. initialize
 * must run first: it captures the context, channel and identification result, sends and configures
 * the loader, and raises the USB buffer size. The send methods then transfer the files named by
 * config attributes. finalize writes the closing markers inside an open TA, stores tracking and
 * shuts the protocol down. The device color picks extra steps: RED adds IGNORE-tagged entries to
 * the exclusions and sends the E-label, while BROWN changes how the loader is configured.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6589;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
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
 * Common implementation of a ServiceLogic for S1 devices that support S1 Protocol.<br>
 * This implementation only contains logic that is generic for these devices.<br>
 * Note: device specific logic/stations will require an extended class.<br>
 */
abstract class S1MT6589ServiceLogic implements GenericServiceLogic {

    /**
     * Protocol and utils are fixed at construction; the three fields below stay null until
     * initialize assigns them, so calling any other method first fails on a null reference.
     */
    private final S1Protocol aProtocol;
    private final S1ServiceLogicUtils aUtils;
    private ExecutingContext aContext;
    private GenericChannel aChannel;
    private IdentificationResult aIdentificationResult;

    /**
     * Takes both collaborators directly, with no lookup of the OSGi service or the factory.
     */
    S1MT6589ServiceLogic(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        this.aProtocol = aProtocol;
        this.aUtils = aUtils;
    }

    /**
     * Resolves the protocol through the OSGi registry of the bundle that loaded the runtime class,
     * so this constructor only works inside an OSGi framework.
     */
    S1MT6589ServiceLogic() {
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    public void initialize(ExecutingContext context, ExecutingServiceConfig config) throws IOException {
        aContext = context;

        log("Preparing service...");
        // Channel and identification result are cached here because every later step reads these
        // fields rather than the context.
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();

        // Load the loader. Note, the loader name is passed using cLOADER in the config.
        aUtils.sendLoader(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cLOADER"));
        // The flag passed is true only for BROWN devices; all other colors configure the loader
        // the same way.
        aUtils.configureLoader(aChannel, config, aProtocol,
                aIdentificationResult.getColor() == Color.BROWN);

        // Done after the loader is configured, so the transfers that follow use the larger buffer.
        aUtils.useMaxUSBBufferSize(aChannel);
        log("...service successfully prepared.");
    }

    /**
     * Changes the protocol's framing for all later transfers until it is toggled again.
     */
    public void separateHeaderAndPayload(boolean separate) {
        aProtocol.setSeparateHeaderAndPayload(separate);
    }

    /**
     * Pairs with finalize, which always clears this flag again after writing the flash timestamp.
     */
    public void setFlashInProgress(boolean value) throws IOException {
        aUtils.setFlashInProgress(aChannel, aProtocol, value);
    }

    public String sendPartitionImage(ExecutingServiceConfig config) throws IOException, SAXException,
            ParserConfigurationException, ServiceMisconfiguredException {
        // Send the system partition image
        return aUtils.sendPartitionImage(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cAPP_SW"),
                "SYSTEMPARTITIONIMAGE");
    }

    public void updateBoot(ExecutingServiceConfig config) throws IOException {
        aUtils.updateBootIfNeeded(aChannel, config, aProtocol,
                config.getAttribute(TessFile.class, "cS1_BOOT"),
                config.getAttribute(TessFile.class, "cS1_BOOT_CONFIG"),
                aContext.getIdentficationResult().getIdentifier("BootSWVer"));
    }

    public void sendAppSw(ExecutingServiceConfig config, List<String> excludeFiles)
            throws IOException, SAXException, ParserConfigurationException {
        // Note, the APP_SW name is passed using the cAPP_SW config attribute.
        if (aIdentificationResult.getColor() == Color.RED) {
            // This mutates the caller's list, so it must be modifiable, and repeated calls append
            // the IGNORE tag values again.
            excludeFiles.addAll(aUtils.getTagValues(config,
                    config.getAttribute(TessFile.class, "cAPP_SW"), new String[]{"IGNORE"}));
        }
        // An empty exclusion list becomes a zero-length array, never null.
        aUtils.sendZipFile(aChannel, config, aProtocol, config.getAttribute(TessFile.class, "cAPP_SW"),
                excludeFiles.toArray(new String[excludeFiles.size()]));
    }

    public boolean sendFSP(ExecutingServiceConfig config, List<String> excludeFiles, boolean isFsoWipeNeeded)
            throws IOException, SAXException, ParserConfigurationException {
        // Note, the FSP name is passed using the cFSP config attribute.
        if (aIdentificationResult.getColor() == Color.RED) {
            excludeFiles.addAll(aUtils.getTagValues(config,
                    config.getAttribute(TessFile.class, "cFSP"), new String[]{"IGNORE"}));
        }
        aUtils.sendZipFile(aChannel, config, aProtocol, config.getAttribute(TessFile.class, "cFSP"),
                excludeFiles.toArray(new String[excludeFiles.size()]));
        // Returns false in every case and does not read isFsoWipeNeeded.
        return false;
    }

    /**
     * Null is passed as the exclusion list, unlike the app software and FSP sends, which pass an
     * array.
     */
    public void sendMSCDF(ExecutingServiceConfig config) throws IOException {
        // Note, the MS_CDF name is passed using the cMS_CDF config attribute.
        aUtils.sendZipFile(aChannel, config, aProtocol, config.getAttribute(TessFile.class, "cMS_CDF"),
                null);
    }

    public void sendELabel(ExecutingServiceConfig config) throws IOException {
        // Note, the E_LABEL package name is passed using the cE_LABEL config attribute.
        if (aIdentificationResult.getColor() == Color.RED) {
            // Non-RED devices skip this step entirely and nothing is sent.
            aUtils.sendZipFile(aChannel, config, aProtocol, config.getAttribute(TessFile.class, "cE_LABEL"),
                    null);
        }
    }

    public void sendTA(ExecutingServiceConfig config) throws IOException {
        // Sent as a TA file through a separate utility call, not as a zip package.
        aUtils.sendTaFile(aChannel, config, aProtocol, config.getAttribute(TessFile.class, "cTA"));
    }

    public void finalize(ExecutingServiceConfig config, boolean isFsoWipeNeeded) throws IOException {
        log("Finalizing service...");
        // The TA stays open across the writes below and is closed before tracking is stored.
        aUtils.openTa(aChannel, aProtocol, 2);

        // Reset the startup reason and startup flag.
        if (isFsoWipeNeeded) {
            // Startup reason and flag are reset only when the caller reports that a wipe is
            // needed; otherwise both are left as they were.
            aUtils.resetStartupReason(aChannel, aProtocol);
            aUtils.resetStartupFlag(aChannel, aProtocol, aContext,
                    config.getAttribute(Boolean.class, "cRESET_STARTUP_FLAG"));
        }

        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        // Tracking records the same app software and FSP files that the send methods used.
        aUtils.storeTrackingAfter(aContext,
                config.getAttribute(TessFile.class, "cAPP_SW"),
                config.getAttribute(TessFile.class, "cFSP"));
        // The protocol is shut down after the TA is closed and tracking is stored, so no
        // channel work may follow finalize.
        this.shutdown();
        log("...successfully finalized.");
    }

    // Methods intended to be used by sub classes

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

    /**
     * Delegates to the context, so logging also needs initialize to have run.
     */
    void log(String message) {
        aContext.log(message);
    }

    void shutdown() throws IOException {
        // Shuts the protocol down on the current channel; finalize calls this as its last channel
        // operation.
        aProtocol.shutdown(aChannel);
    }

    void disableFlashVerification() throws IOException {
        aUtils.disableFinalVerification(aChannel, aProtocol);
    }

    private S1Protocol initProtocol() {
        // getClass() resolves the bundle of the concrete subclass, not necessarily the bundle that
        // holds this abstract class.
        BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        return new ProtocolServiceUtility(context)
                .getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }
}
