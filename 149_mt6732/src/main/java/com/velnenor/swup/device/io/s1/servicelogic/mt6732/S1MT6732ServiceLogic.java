package com.velnenor.swup.device.io.s1.servicelogic.mt6732;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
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
 * S1MT6732ServiceLogic is a basic implementation of a service logic for a
 * S1/mt6732 product.
 */
abstract class S1MT6732ServiceLogic extends GenericESSServiceLogic {

    private final S1Protocol aProtocol;
    private final S1ServiceLogicUtils aUtils;
    private ExecutingContext aContext;
    private GenericChannel aChannel;
    private IdentificationResult aIdentificationResult;
    private ExecutingServiceConfig aConfig;

    /**
     * Constructor which replaces the default protocol and utilities.
     * @param pProtocol instance to replace real protocol
     * @param pServiceLogicUtils instance to replace the one from {@link S1ServiceLogicUtilsFactory}
     */
    S1MT6732ServiceLogic(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    /**
     * Default constructor used outside tests: it looks up the protocol through OSGi and takes the
     * utilities from the factory.
     */
    S1MT6732ServiceLogic() {
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Method which prepares the current service. This method loads a loader,
     * send it and placed it into the correct mode.
     *
     * @param pContext
     *            context which provides access to device IO infrastructure
     * @param pServiceConfig
     *            containing all configuration objects necessary for the
     *            current service
     * @param pSetFlashInProgress flag if the flash-in-progress status should be set to true
     *
     * @throws IOException
     *             in case of errors communicating with the device
     */
    public void initService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig,
            boolean pSetFlashInProgress) throws IOException {
        // Context, channel, identification result and config are cached here; every other method
        // reads these fields, so initService must run first or they fail on null.
        aContext = pContext;
        aConfig = pServiceConfig;
        log("Preparing service...");
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();
        String vLoader = "cLOADER";
        aUtils.sendLoader(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, vLoader));
        // The last argument is true only for BROWN devices.
        aUtils.configureLoader(aChannel, pServiceConfig, aProtocol,
                aIdentificationResult.getColor() == Color.BROWN);
        // Buffer size is raised only after the loader is sent and configured.
        aUtils.useMaxUSBBufferSize(aChannel);
        // The flag set here is cleared again in finalizeService.
        if (pSetFlashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }
        log("...service successfully prepared.");
    }

    /**
     * Method which sends remaining TA diagnostics to controller software
     *
     * @param pContext
     *            context which provides access to device IO infrastructure
     *
     * @throws IOException
     *             in case of errors communicating with the device
     */
    public void sendDiagnostics(ExecutingContext pContext) throws IOException {
        // The last argument is true only for RED devices.
        aUtils.storeMiscTADiagnostics(pContext, aChannel, aProtocol,
                16,
                aIdentificationResult.getColor() == Color.RED);
    }

    /**
     * Method which sends the system partition image.
     *
     * @param pServiceConfig
     *            containing all configuration objects necessary for the
     *            current service
     *
     * @return the result of sending the partition image
     * @throws IOException
     *             in case of errors communicating with the device
     * @throws SAXException
     *             in case of errors parsing xml content
     * @throws ParserConfigurationException
     *             in case of parsing configuration errors
     * @throws ServiceMisconfiguredException
     *             in case of service file errors
     */
    public String sendPartitionImage(ExecutingServiceConfig pServiceConfig)
            throws IOException, SAXException, ParserConfigurationException,
            ServiceMisconfiguredException {

        return aUtils.sendPartitionImage(
                aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                "SYSTEMPARTITIONIMAGE");

    }

    /**
     * Method which sends the preloader partition to the device.
     *
     * @param pServiceConfig
     *            containing all configuration objects necessary for the
     *            current service
     *
     * @throws IOException
     *             in case of errors communicating with the device
     */
    public void sendPreloader(ExecutingServiceConfig pServiceConfig) throws IOException {
        // Final verification is switched off only for RED devices; sendSecro switches it back on
        // for the same colour, so the two calls must run as a pair and in that order.
        if (aIdentificationResult.getColor() == Color.RED) {
            aUtils.disableFinalVerification(aChannel, aProtocol);
        }
        aUtils.disableEraseBeforeWrite(aChannel, aProtocol);

        // TA is closed and handed over before the preloader is written, and taken back afterwards;
        // erase before write stays off across that send and is restored at the end.
        aUtils.closeTa(aChannel, aProtocol);
        aUtils.manageTa(true);

        aUtils.sendFileInZipFile(
                aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                "preloader_s1sbl_*");

        aUtils.manageTa(false);
        aUtils.enableEraseBeforeWrite(aChannel, aProtocol);

    }

    /**
     * Method which sends the secro partition to the device.
     *
     * @param pServiceConfig
     *            containing all configuration objects necessary for the
     *            current service
     *
     * @throws IOException
     *             in case of errors communicating with the device
     */
    public void sendSecro(ExecutingServiceConfig pServiceConfig) throws IOException {

        // Same TA close and hand over as for the preloader; unlike sendPreloader, erase before
        // write is not touched here.
        aUtils.closeTa(aChannel, aProtocol);
        aUtils.manageTa(true);

        aUtils.sendFileInZipFile(
                aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                "secro*");

        aUtils.manageTa(false);

        // Re-enables the final verification turned off in sendPreloader for RED devices.
        if (aIdentificationResult.getColor() == Color.RED) {
            aUtils.enableFinalVerification(aChannel, aProtocol);
        }

    }

    /**
     * Switches the shared protocol instance, so the change applies to every later send in this
     * service, not only the next one.
     */
    public void separateHeaderAndPayload(boolean pSendSeparated) {
        aProtocol.setSeparateHeaderAndPayload(pSendSeparated);
    }

    /**
     * Method which sends the APP_SW distribution package.
     *
     * @param pServiceConfig
     *            containing all configuration objects necessary for the
     *            current service
     * @param pExcludeFiles
     *            files that should be skipped
     *
     * @throws IOException
     *             in case of errors communicating with the device
     */
    public void sendAppSw(ExecutingServiceConfig pServiceConfig,
            List<String> pExcludeFiles) throws IOException {

        // An empty exclude list is passed as an empty array, so nothing is skipped.
        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));
    }

    /**
     * Method which sends the FSP partition to the device.
     *
     * @param pServiceConfig
     *            containing all configuration objects necessary for the
     *            current service
     * @param pExcludeFiles
     *            files that should be skipped
     * @param pCustomizeSimlock
     *            flag to describe if the file FSP.ZIP content should be customized
     * @throws IOException
     *             in case of errors communicating with the device
     * @throws SAXException
     *             if a critical error occurred while parsing the protocol xml file
     * @throws ParserConfigurationException
     *             in case an error in the documentBuilder occurred
     * @throws TamperSimlockException
     *             if there occurs an runtime error in tampering simlock data
     */
    public boolean sendFSP(ExecutingServiceConfig pServiceConfig,
            List<String> pExcludeFiles, boolean pCustomizeSimlock)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {

        // Stays false when pCustomizeSimlock is false, and in that case the SIMLOCK entries are
        // sent unless the caller already excluded them.
        boolean vActivationRequired = false;
        // check if simlock data could be tampered with
        if (pCustomizeSimlock) {
            // Only the exact identifier text "true", in any case, counts as reusable; a missing
            // SIMLockReusable identifier would throw here.
            vActivationRequired = aUtils.isActivationRequired(
                    aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"), pServiceConfig);

            // When no activation is needed, the files tagged SIMLOCK in the cFSP package are added
            // to the caller's pExcludeFiles list, so that list must be mutable and is changed for
            // the caller too.
            if (!vActivationRequired) {
                // either john doe or reusable
                pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig,
                        pServiceConfig.getAttribute(ServiceFile.class, "cFSP"),
                        new String[] {"SIMLOCK"}));
            } else {
                // activation required
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cFSP"),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));

        return vActivationRequired;

    }

    /**
     * Method which sends the MSCDF partition to the device.
     *
     * @param pServiceConfig
     *            containing all configuration objects necessary for the
     *            current service
     *
     * @throws IOException
     *             in case of errors communicating with the device
     */
    public void sendMSCDF(ExecutingServiceConfig pServiceConfig) throws IOException {

        // Passes null as the exclude list, unlike sendAppSw and sendFSP, which pass an array.
        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cMS_CDF"), null);
    }

    /**
     * Method which sends customer label files, if the service configuration
     * contains any.
     *
     * @param pServiceConfig constains all configuration objects necessary for the
     *                       current service
     *
     * @throws IOException in case of errors communicating with the device
     */
    public void sendELabel(ExecutingServiceConfig pServiceConfig) throws IOException {
        // Optional file: with no cE_LABEL attribute nothing is sent and no error is raised.
        ServiceFile vELabel = pServiceConfig.getAttribute(ServiceFile.class, "cE_LABEL");
        if (vELabel != null) {
            aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vELabel, null);
        }
    }

    public void sendTA(ExecutingServiceConfig pServiceConfig) throws IOException {

        aUtils.sendTaFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cTA"));

    }

    /**
     * Method which finalize the service. It closes the SWUP connection and the
     * S1 protocol and prepares the device for a reboot.
     *
     * @param pServiceConfig
     *            containing all configuration objects necessary for the
     *            current service
     * @param pReset
     *            flag if the startup reason should be reset
     *
     * @throws IOException
     *             in case of errors communicating with the device
     */
    public void finalizeService(ExecutingServiceConfig pServiceConfig,
            boolean pReset) throws IOException {

        log("Finalizing service...");
        // TA is opened again because the preloader and secro sends left it closed; the flash
        // timestamp and the cleared flash-in-progress flag are written while it is open, and it is
        // closed before the S1 session ends.
        aUtils.openTa(aChannel, aProtocol, 2);
        if (pReset) {
            aUtils.resetStartupReason(aChannel, aProtocol);
        }
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        // The restart choice comes from the executing context at the time of finalizing, not from
        // the service configuration.
        aUtils.closeS1(aChannel, aProtocol, isRestartRequested());
        log("...successfully finalized.");
    }

    /**
     * Delegates to the context, so calling it before initService fails.
     */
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

    /**
     * Resolves the S1 protocol from the OSGi bundle that loaded this class; it only works when the
     * class runs inside an OSGi framework.
     */
    private S1Protocol initProtocol() {
        BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService("PROTOCOL_S1",
                S1Protocol.class);
    }

    @Override
    public void storeTracking() {
        // Uses the config stored in initService rather than a parameter, so it needs initService
        // to have run first.
        aUtils.storeTrackingAfter(aContext,
                aConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                aConfig.getAttribute(ServiceFile.class, "cFSP"));
    }
}
