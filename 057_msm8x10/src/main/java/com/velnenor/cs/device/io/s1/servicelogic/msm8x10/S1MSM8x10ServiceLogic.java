package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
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
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * This is a Module-specifc service logic handler which contains common
 * functionallity shared by instantiable service logic handlers for a MSM8x10
 * chipset type. It should be considered as an abstract class that needs to be
 * privately extended and 'tailored' for a chipset version. That sub-mudule
 * might however use shared functionality from this module. This is a service
 * logic flow pattern
 */
abstract class S1MSM8x10ServiceLogic extends GenericESSServiceLogic {
    private static LoggerInterface aLogger = LoggingHandler
            .createLogger();

    private final S1Protocol aProtocol;

    private final S1ServiceLogicUtils aUtils;

    private ExecutingContext aContext;

    private GenericChannel aChannel;

    private IdentificationResult aIdentificationResult;

    private ExecutingServiceConfig aConfig;

    S1MSM8x10ServiceLogic(
            final S1Protocol pProtocol, final S1ServiceLogicUtils pServiceLogicUtils) {
        this.aProtocol = pProtocol;
        this.aUtils = pServiceLogicUtils;
    }

    S1MSM8x10ServiceLogic() {
        this.aProtocol = initProtocol();
        this.aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    public void initialize(final ExecutingContext pContext,
            final ExecutingServiceConfig pServiceConfig) throws IOException {

        // Every other method reads the context, config, channel or identification result stored
        // here, so initialize must run before any of them or they dereference null fields.
        this.aContext = pContext;
        this.aConfig = pServiceConfig;

        log("Preparing service...");

        this.aChannel = this.aContext.getChannel();
        this.aIdentificationResult = this.aContext.getIdentficationResult();

        // Attribute key under which the service config holds the loader file sent to the device.
        final String vLoader = "cLOADER";

        this.aUtils.sendLoader(
                this.aChannel, pServiceConfig, this.aProtocol, pServiceConfig.getAttribute(ServiceFile.class, vLoader));

        // The last argument is true only when the identified device color is BROWN; any other
        // color, including null, configures the loader with false.
        this.aUtils.configureLoader(
                this.aChannel,
                pServiceConfig,
                this.aProtocol,
                this.aIdentificationResult.getColor() == Color.BROWN);

        // Runs after the loader is sent and configured, so the larger USB buffer size applies to
        // the transfers that follow.
        this.aUtils.useMaxUSBBufferSize(this.aChannel);

        log("...service successfully prepared.");
    }

    /**
     * This should be called by any sub-module before performing a customized
     * 'send' operation.
     *
     * @param pSendSeparated  Decides if header is sent in separated message.
     */
    public void separateHeaderAndPayload(final boolean pSendSeparated) {
        this.aProtocol.setSeparateHeaderAndPayload(pSendSeparated);
    }

    public void setFlashInProgress(final boolean pFlashInProgress)
            throws IOException {
        this.aUtils.setFlashInProgress(
                this.aChannel, this.aProtocol, pFlashInProgress);
    }

    /**
     * Sends the System Partition Image .
     *
     * @param pServiceConfig config
     * @return partition image name
     * @throws IOException IOException
     * @throws SAXException SAXException
     * @throws ParserConfigurationException ParserConfigurationException
     * @throws ServiceMisconfiguredException ServiceMisconfiguredException
     */
    public String sendPartitionImage(
            final ExecutingServiceConfig pServiceConfig) throws IOException,
            SAXException,
            ParserConfigurationException,
            ServiceMisconfiguredException {
        String vPartitionImageName = null;
        try {
            vPartitionImageName = this.aUtils.sendPartitionImage(
                    this.aChannel,
                    pServiceConfig,
                    this.aProtocol, pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"), "SYSTEMPARTITIONIMAGE");
        } catch (final ServiceRuntimeException pEx) {
            aLogger.error("Exception when sending partition image", pEx);
            throw pEx;
        }
        return vPartitionImageName;
    }

    public String updateBoot(final ExecutingServiceConfig pServiceConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // The cached version response is decoded as US-ASCII
        String vVersionResponse = new String(
                this.aProtocol.getCachedVersionResponseBytes(this.aChannel), StandardCharsets.US_ASCII);

        // Force the first digit of IDCODE_1 to "0"
        vVersionResponse = vVersionResponse.replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0");

        // The boot update gets the edited version response, not the raw cached one, together with
        // the boot identifier from identification.
        return this.aUtils.updateBootDelivery(
                this.aChannel,
                pServiceConfig,
                this.aProtocol, pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"), "BOOT",
                vVersionResponse, this.aIdentificationResult.getBoot(), true);
    }

    /**
     * Sends APP SW.
     *
     * @param pServiceConfig
     *            ServiceConfig
     * @param pExcludeFiles
     *            excluded file patterns
     */
    public void sendAppSw(final ExecutingServiceConfig pServiceConfig, final List<String> pExcludeFiles)
            throws IOException {

        // The exclude list is copied to an array; an empty list sends the whole APP SW file, and a
        // null list is not accepted here.
        this.aUtils.sendZipFile(
                this.aChannel,
                pServiceConfig,
                this.aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));

    }

    /**
     * Sends FSP.
     *
     * @param pServiceConfig
     *            ServiceConfig
     * @param pExcludeFiles
     *            excluded file patterns
     * @param pCustomizeSimlock True for customize Simlock
     * @return True if when active required.
     */
    public boolean sendFSP(final ExecutingServiceConfig pServiceConfig, final List<String> pExcludeFiles, final boolean pCustomizeSimlock)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {

        // Stays false when simlock customization is off, so the FSP is then sent with only the
        // caller's exclusions.
        boolean vActivationRequired = false;

        if (pCustomizeSimlock) {
            /* Manage SIMLOCK */
            vActivationRequired = this.aUtils.isActivationRequired(
                    this.aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"),
                    pServiceConfig);

            // When no activation is needed, the SIMLOCK tag values from the FSP file are appended
            // to the caller's exclude list, so that list is changed in place and must be mutable.
            if (!vActivationRequired) {
                /* No activation required: exclude the SIMLOCK files from the FSP */
                pExcludeFiles.addAll(this.aUtils.getTagValues(pServiceConfig, pServiceConfig.getAttribute(ServiceFile.class, "cFSP"), new String[]{"SIMLOCK"}));
            } else {
                // When activation is needed, the SIMLOCK data on the device is tampered before the
                // FSP is sent, and nothing is added to the exclude list.
                this.aUtils.tamperSimlockData(this.aChannel, this.aProtocol);
            }
        }

        this.aUtils.sendZipFile(
                this.aChannel,
                pServiceConfig, this.aProtocol, pServiceConfig.getAttribute(ServiceFile.class, "cFSP"),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));

        return vActivationRequired;
    }

    public void sendMSCDF(final ExecutingServiceConfig pServiceConfig) throws IOException {
        // Null is passed as the exclude array, so nothing in the MS CDF file is excluded.
        this.aUtils.sendZipFile(
                this.aChannel,
                pServiceConfig, this.aProtocol, pServiceConfig.getAttribute(ServiceFile.class, "cMS_CDF"),
                null
                        );
    }

    public void sendELabel(final ExecutingServiceConfig pServiceConfig) throws IOException {
        // The e-label file is sent only for RED devices; for any other color this method does
        // nothing.
        if (this.aIdentificationResult.getColor() == Color.RED) {
            this.aUtils.sendZipFile(
                    this.aChannel,
                    pServiceConfig, this.aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, "cE_LABEL"),
                    null
                            );
        }
    }

    public void sendTA(final ExecutingServiceConfig pServiceConfig) throws IOException {
        this.aUtils.sendTaFile(
                this.aChannel,
                pServiceConfig,
                this.aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, "cTA"));
    }

    /**
     * Finalizes the service: opens TA, optionally resets the startup reason,
     * sets the flash timestamp, clears the flash-in-progress flag, closes TA
     * and shuts down the protocol.
     * @param pServiceConfig service config
     * @param pReset Reset
     * @throws IOException IOException
     */
    public void finalizeService(final ExecutingServiceConfig pServiceConfig, boolean pReset)
            throws IOException {

        log("Finalizing service...");

        // Steps run in a fixed order: TA is opened first, the writes below go to it, it is closed,
        // and only then is the protocol shut down.
        this.aUtils.openTa(this.aChannel, this.aProtocol, 2);

        if (pReset) {
            this.aUtils.resetStartupReason(this.aChannel, this.aProtocol);
        }

        this.aUtils.setFlashTimestamp(this.aChannel, this.aProtocol);
        // Clears the flash-in-progress flag that setFlashInProgress(true) may have set earlier, as
        // the last write before TA is closed.
        this.aUtils.setFlashInProgress(this.aChannel, this.aProtocol, false);
        this.aUtils.closeTa(this.aChannel, this.aProtocol);

        // After this the protocol is shut down on the channel, so no further send should be made
        // through this instance.
        shutdown();

        log("...successfully finalized.");
    }

    /**
     * Returns logic utilities.
     *
     * @return logic utilities
     */
    S1ServiceLogicUtils getUtils() {
        return this.aUtils;
    }

    /**
     * Returns channel.
     *
     * @return channel
     */
    GenericChannel getChannel() {
        return this.aChannel;
    }

    /**
     * Returns identification result.
     *
     * @return identification result
     */
    IdentificationResult getIdentifiers() {
        return this.aIdentificationResult;
    }

    /**
     * Returns protocol.
     *
     * @return protocol
     */
    S1Protocol getProtocol() {
        return this.aProtocol;
    }

    /**
     * Logs a string to Service Adapter logger.
     *
     * @param pLogMsg logging message
     */
    void log(final String pLogMsg) {
        // Depends on initialize having stored the context; calling log before that fails.
        this.aContext.log(pLogMsg);
    }

    /**
     * Shutdowns protocol.
     *
     * @throws IOException shutdown exception
     */
    void shutdown() throws IOException {
        this.aProtocol.shutdown(this.aChannel);
    }

    /**
     * Used by the no-argument constructor to look up the "PROTOCOL_S1" protocol service through
     * this bundle's OSGi context, so that constructor only works while the class is loaded by an
     * OSGi bundle.
     */
    private S1Protocol initProtocol() {

        final BundleContext vBundleContext = FrameworkUtil
                .getBundle(getClass()).getBundleContext();
        final ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(
                vBundleContext);

        return vProtocolUtility.getProtocolService(
                "PROTOCOL_S1", S1Protocol.class);
    }

    public void storeTracking() {
        // Reads the config stored by initialize rather than taking one as a parameter, so it must
        // run after initialize.
        this.aUtils.storeTrackingAfter(this.aContext,
                this.aConfig.getAttribute(ServiceFile.class, "cAPP_SW"),
                this.aConfig.getAttribute(ServiceFile.class, "cFSP")
        );
    }

}
