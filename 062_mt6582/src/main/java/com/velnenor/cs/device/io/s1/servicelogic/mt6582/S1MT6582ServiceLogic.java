/*
 * Runs a flash service over the S1 protocol to an MTK6582 device, passing every step to the MTK
 * utilities along with one shared channel and protocol. initService must run first. It stores the
 * context and config, takes the channel and identification result from the context, sends and
 * configures the loader, and can mark flashing as in progress. The send methods, closeS1 and
 * storeTracking then use those stored fields. finalizeService writes the closing TA values and can
 * also close the S1 session, and subclasses reach the shared state through the package-private
 * getters.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6582;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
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
 * Abstract base for service logics for S1/MTK6582.
 *
 */
abstract class S1MT6582ServiceLogic extends GenericESSServiceLogic {

    private final S1Protocol aProtocol;

    private final S1MTKServiceLogicUtils aUtils;

    /**
     * Set only by initService; log, isRestartRequested and storeTracking dereference it, so
     * calling them earlier throws NullPointerException.
     */
    private ExecutingContext aContext;

    /**
     * Taken from the context in initService and passed to every utility call, so all transfers use
     * one link.
     */
    private GenericChannel aChannel;

    /**
     * Its color decides the loader and diagnostics flags, and it supplies the SIMLockReusable
     * identifier read in sendFSP.
     */
    private IdentificationResult aIdentificationResult;

    /**
     * Kept so storeTracking can read the cAPP_SW and cFSP files without taking a config argument.
     */
    private ExecutingServiceConfig aConfig;

    /**
     * Uses the given protocol and utilities.
     */
    S1MT6582ServiceLogic(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    /**
     * Looks up the S1 protocol service and the MTK utilities.
     */
    S1MT6582ServiceLogic() {
        // The protocol is looked up as an OSGi service, so this constructor only works when the
        // class was loaded from a bundle.
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtilityForMTK();
    }

    public void initService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig,
            boolean pSetFlashInProgress) throws IOException {

        // Both are stored before the log call below, because log writes through aContext.
        aContext = pContext;
        aConfig = pServiceConfig;
        log("Preparing service...");

        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();

        String vLoader = "cLOADER";

        aUtils.sendLoader(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, vLoader));

        // The last argument is true only when the device was identified as BROWN.
        aUtils.configureLoader(aChannel, pServiceConfig, aProtocol,
                        aIdentificationResult.getColor() == Color.BROWN);

        aUtils.useMaxUSBBufferSize(aChannel);

        // Happens after the loader is configured, so the flag is written through the loader that
        // was just prepared.
        if (pSetFlashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }

        log("...service successfully prepared.");
    }

    public void sendDiagnostics(ExecutingContext pContext) throws IOException {
        // Uses the channel and identification stored at init rather than anything from pContext.
        // 15 is passed through unchanged, and the flag is true only for RED devices.
        aUtils.storeMiscTADiagnostics(pContext, aChannel, aProtocol, 15,
                aIdentificationResult.getColor() == Color.RED);
    }

    /**
     * Sends the system partition image from the application software.
     */
    public String sendPartitionImage(ExecutingServiceConfig pServiceConfig) throws IOException, SAXException,
            ParserConfigurationException, ServiceMisconfiguredException {
        return aUtils.sendPartitionImage(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"), "SYSTEMPARTITIONIMAGE");
    }

    /**
     * Sends the preloader and SECRO images from the application software.
     */
    public List<String> sendPreloaderAndSecroImages(ExecutingServiceConfig pServiceConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // The RED flag is passed here as well, and the returned list comes straight from the
        // utility.
        return aUtils.sendMTKPreloaderAndSecroImages(aChannel,
                                                 pServiceConfig,
                                                 aProtocol,
                                                 pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                                                 "PRELOADER",
                                                 "SECRO",
                                                 aIdentificationResult.getColor() == Color.RED);
    }

    public void separateHeaderAndPayload(boolean pSendSeparated) {
        // This changes the shared protocol object, so it applies to every later send through
        // aProtocol.
        aProtocol.setSeparateHeaderAndPayload(pSendSeparated);
    }

    public void sendAppSw(ExecutingServiceConfig pServiceConfig, List<String> pExcludeFiles) throws IOException {
        // The exclusion list is turned into an array, so a null list throws NullPointerException.
        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));
    }

    public boolean sendFSP(ExecutingServiceConfig pServiceConfig, List<String> pExcludeFiles, boolean pCustomizeSimlock) throws IOException,
            SAXException, ParserConfigurationException, TamperSimlockException {
        // Stays false when pCustomizeSimlock is false; the FSP is then sent with only the caller's
        // exclusions.
        boolean vActivationRequired = false;
        if (pCustomizeSimlock) {
            // The identifier counts as reusable only when it equals "true" in any letter case.
            vActivationRequired = aUtils.isActivationRequired(aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"), pServiceConfig);
            if (!vActivationRequired) {
                // When no activation is needed, the SIMLOCK tag values of the FSP file are added
                // to the caller's list. The list is changed in place, so it must be modifiable.
                pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig,
                        pServiceConfig.getAttribute(ServiceFile.class, "cFSP"), "SIMLOCK"));
            } else {
                // When activation is needed, the device's SIM lock data is processed before the
                // FSP is sent, and nothing extra is excluded.
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        aUtils.sendZipFile(aChannel,
                pServiceConfig,
                aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cFSP"),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));

        // Tells the caller whether activation is required. It is true only when customization was
        // requested and the utility reported that activation is needed.
        return vActivationRequired;
    }

    public void sendMSCDF(ExecutingServiceConfig pServiceConfig) throws IOException {
        // A null exclusion array means no file is left out.
        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cMS_CDF"), null);
    }

    public void sendELabel(ExecutingServiceConfig pServiceConfig) throws IOException {
        ServiceFile vELabel = pServiceConfig.getAttribute(ServiceFile.class, "cE_LABEL");
        // The e-label is optional; when the config has no cE_LABEL, nothing is sent.
        if (vELabel != null) {
            aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vELabel, null);
        }
    }

    public void sendTA(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTaFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cTA"));
    }

    public void finalizeService(ExecutingServiceConfig pServiceConfig, boolean pReset, boolean pClose) throws IOException {
        log("Finalizing service...");

        // The TA writes below fall between this openTa and closeTa; 2 is passed through unchanged.
        aUtils.openTa(aChannel, aProtocol, 2);

        if (pReset) {
            aUtils.resetStartupReason(aChannel, aProtocol);
        }

        // Set the flash timestamp, clear flash-in-progress, then close TA.
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);

        // TA is closed before any S1 close, so the TA updates are finished before the session
        // ends.
        aUtils.closeTa(aChannel, aProtocol);
        if (pClose) {
            closeS1();
        }
        log("...successfully finalized.");
    }

    public void closeS1() throws IOException {
        // The restart choice comes from the stored context at the time of the call.
        aUtils.closeS1(aChannel, aProtocol, isRestartRequested());
    }

    boolean isRestartRequested() {
        return aContext.isDeviceRestartRequested();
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

    void log(String pLogMsg) {
        aContext.log(pLogMsg);
    }

    @SuppressWarnings("unchecked")
    private S1Protocol initProtocol() {
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);

        // The protocol is found under the PROTOCOL_S1 name.
        return vProtocolUtility.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }

    @Override
    public void storeTracking() {
        // Both service files are read from the config stored in initService.
        aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                aConfig.getAttribute(ServiceFile.class, "cFSP"));
    }
}
