/*
 * Runs the device-side steps of a flashing service over one S1 channel for a specific chipset
 * family, delegating each step to a shared utility object and a protocol handle. initialize must
 * run first: it captures the context, config, channel and identification result into fields that
 * every later method reads, then loads and configures the loader. Callers then send selected
 * images, zip files and TA files, and end with finalize, which writes completion markers and
 * closes the connection. A restart request raised by sendDiag is stored in the context and read
 * back when the S1 connection is closed.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974ab;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Subclasses supply the concrete service flow and reach the shared state through the
 * package-private getters.
 */
abstract class S1MSM8974ABServiceLogic extends GenericESSServiceLogic {
    private final S1Protocol aProtocol;
    private final S1ServiceLogicUtils aUtils;
    /**
     * These four fields stay null until initialize is called, so any method that uses them fails
     * before then.
     */
    private ExecutingContext aContext;
    private ExecutingServiceConfig aConfig;
    private GenericChannel aChannel;
    private IdentificationResult aIdentificationResult;

    /**
     * Takes the protocol and utilities from the caller rather than looking them up.
     */
    S1MSM8974ABServiceLogic(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        aProtocol = protocol;
        aUtils = utils;
    }

    /**
     * Looks up the protocol through the OSGi bundle of the runtime class and takes the utilities
     * from their factory.
     */
    S1MSM8974ABServiceLogic() {
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    public void initialize(final ExecutingContext context, final ExecutingServiceConfig config)
            throws IOException {
        // The context is stored before the first log call because log reads it.
        aContext = context;
        aConfig = config;
        log("Preparing service...");
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();
        aUtils.sendLoader(aChannel, config, aProtocol,
                config.getAttribute(ServiceFile.class, "cLOADER"));
        // The loader is configured with true only when the identified colour is BROWN.
        aUtils.configureLoader(aChannel, config, aProtocol,
                (aIdentificationResult.getColor() == Color.BROWN) ? true : false);
        aUtils.useMaxUSBBufferSize(aChannel);
        log("...service successfully prepared.");
    }

    /**
     * The setting is stored on the protocol instance, so it applies to every later send through
     * it.
     */
    public void separateHeaderAndPayload(final boolean separate) {
        aProtocol.setSeparateHeaderAndPayload(separate);
    }

    public void setFlashInProgress(final boolean value) throws IOException {
        aUtils.setFlashInProgress(aChannel, aProtocol, value);
    }

    public void sendCrashLogs(final ExecutingContext context) throws IOException {
        // TA unit 12 is passed as a fixed value, and the flag is true only when the identified
        // colour is RED.
        aUtils.storeMiscTADiagnostics(context, aChannel, aProtocol, 12,
                (aIdentificationResult.getColor() == Color.RED) ? true : false);
    }

    @Override
    public void storeTracking() {
        aUtils.storeTrackingAfter(aContext,
                aConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                aConfig.getAttribute(ServiceFile.class, "cFSP"));
    }

    public String sendPartitionImage(final ExecutingServiceConfig config) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        return aUtils.sendPartitionImage(aChannel, config, aProtocol,
                config.getAttribute(ServiceFile.class, "cAPP_SW"),
                "SYSTEMPARTITIONIMAGE");
    }

    public String updateBoot(final ExecutingServiceConfig config) throws IOException, SAXException,
            ParserConfigurationException, ServiceMisconfiguredException {
        // The cached version reply is read as ASCII text so the regular expressions below can edit
        // it.
        String versionResponse = new String(aProtocol.getCachedVersionResponseBytes(aChannel),
                "US-ASCII");
        // Replace the first hex digit of each IDCODE with 0
        versionResponse = versionResponse.replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0");
        // Only the first digit of the first match for each key changes, so IDCODE_1="A1B2" becomes
        // IDCODE_1="01B2".
        versionResponse = versionResponse.replaceFirst("IDCODE_2=\"[0-9A-Fa-f]{1}", "IDCODE_2=\"0");
        // The edited version text and the identified boot value are both passed on for the boot
        // delivery.
        return aUtils.updateBootDelivery(aChannel, config, aProtocol,
                config.getAttribute(ServiceFile.class, "cAPP_SW"), "BOOT",
                versionResponse, aIdentificationResult.getBoot(), true);
    }

    public void sendAppSw(final ExecutingServiceConfig config, final List<String> excludeFiles)
            throws IOException {
        aUtils.sendZipFile(aChannel, config, aProtocol,
                config.getAttribute(ServiceFile.class, "cAPP_SW"),
                excludeFiles.toArray(new String[excludeFiles.size()]));
    }

    /**
     * Returns whether network reactivation is needed; the result is always false when
     * performFullFlash is false.
     */
    public boolean sendFSP(final ExecutingServiceConfig config,
            final List<String> excludeFiles, final boolean performFullFlash)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException {
        boolean doNetworkReactivation = false;
        if (performFullFlash) {
            // The identifier SIMLockReusable must be present, as a null value would throw here;
            // any casing of "true" counts as true.
            doNetworkReactivation = aUtils.isActivationRequired(aIdentificationResult
                    .getIdentifier("SIMLockReusable").equalsIgnoreCase("true") ? true
                            : false, config);
            if (!doNetworkReactivation) {
                // The caller's list is changed in place: the SIMLOCK tag values from the FSP file
                // are added to it so those files are not sent.
                excludeFiles.addAll(aUtils.getTagValues(config,
                        config.getAttribute(ServiceFile.class, "cFSP"),
                        new String[] { "SIMLOCK" }));
            } else {
                // When reactivation is required, the SIMLOCK files stay in the send and the
                // SIMLOCK data is handled first.
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }
        aUtils.sendZipFile(aChannel, config, aProtocol,
                config.getAttribute(ServiceFile.class, "cFSP"),
                excludeFiles.toArray(new String[excludeFiles.size()]));
        return doNetworkReactivation;
    }

    public void sendMSCDF(final ExecutingServiceConfig config) throws IOException {
        // A null exclusion array is passed, so no file in this archive is left out.
        aUtils.sendZipFile(aChannel, config, aProtocol,
                config.getAttribute(ServiceFile.class, "cMS_CDF"), null);
    }

    public void sendELabel(final ExecutingServiceConfig config) throws IOException {
        ServiceFile eLabelFile = config.getAttribute(ServiceFile.class, "cE_LABEL");
        // The e-label file is optional; when the config has none, nothing is sent.
        if (eLabelFile != null) {
            aUtils.sendZipFile(aChannel, config, aProtocol, eLabelFile, null);
        }
    }

    public void sendAgedBatteryReset(ExecutingServiceConfig config) throws IOException {
        aUtils.sendTaFile(aChannel, config, aProtocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.AGED_BATTERY_RESET));
    }

    public void sendTA(final ExecutingServiceConfig config) throws IOException {
        aUtils.sendTaFile(aChannel, config, aProtocol,
                config.getAttribute(ServiceFile.class, "cTA"));
    }

    public void sendQxDM(final ExecutingServiceConfig config) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, config, false, new String[] {"QxDM_ENABLE",
                "QxDM_DISABLE" });
    }

    public void sendDiag(final ExecutingServiceConfig config) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, config, false, new String[] {"DIAG_ON",
                "DIAG_OFF" });
        // The restart request is kept in the context and takes effect when closeS1 reads it in
        // finalize.
        aContext.requestDeviceRestart();
    }

    /**
     * This is an overload with its own parameters, not the no-argument finalize called by the
     * garbage collector.
     */
    public void finalize(final ExecutingServiceConfig config, final boolean performFullFlash)
            throws IOException {
        log("Finalizing service...");
        // TA unit 2 stays open from here until closeTa, so every write between them goes to it.
        aUtils.openTa(aChannel, aProtocol, 2);
        if (performFullFlash) {
            aUtils.resetStartupReason(aChannel, aProtocol);
        }
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        // The flash-in-progress marker is cleared only after the timestamp is written, then the TA
        // is closed before S1.
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        aUtils.closeS1(aChannel, aProtocol, aContext.isDeviceRestartRequested());
        log("...successfully finalized.");
    }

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

    void log(final String entry) {
        aContext.log(entry);
    }

    /**
     * Closes the connection without the TA steps done in finalize.
     */
    void closeS1() throws IOException {
        aUtils.closeS1(aChannel, aProtocol, aContext.isDeviceRestartRequested());
    }

    private S1Protocol initProtocol() {
        // this.getClass() gives the subclass at run time, so the bundle found is the one that
        // loads that subclass.
        final BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility psu = new ProtocolServiceUtility(context);
        return psu.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }
}
