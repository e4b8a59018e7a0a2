package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Shared flash steps for BCM23550 devices. The context, channel and config fields are filled per
 * run, so initialize must be called before any other method.
 */
abstract class S1BCM23550ServiceLogic extends GenericESSServiceLogic {

    /** The protocol. */
    private final S1Protocol aProtocol;

    /** The utils. */
    private final S1ServiceLogicUtils aUtils;

    /** The context. */
    private ExecutingContext aContext;

    /** The channel. */
    private GenericChannel aChannel;

    /** The identification result. */
    private IdentificationResult aIdentificationResult;

    /** The executing service config. */
    private ExecutingServiceConfig aExecutingServiceConfig;

    /**
     * Instantiates a new S1 bcm23550 service logic.
     *
     * @param pProtocol
     *            the protocol
     * @param pServiceLogicUtils
     *            the service logic utils
     */
    S1BCM23550ServiceLogic(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        // This constructor takes injected collaborators and does no OSGi lookup.
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    /**
     * For OSGI to instantiate object.
     */
    S1BCM23550ServiceLogic() {
        // This lookup needs the bundle to be active, so it fails outside a running framework.
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Initializes the service.
     *
     * @param pContext
     *            the context
     * @param pServiceConfig
     *            the executing service config
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void initialize(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
            throws IOException {
        // The context is stored first because log depends on it.
        aContext = pContext;
        log("Preparing service...");
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();

        aUtils.sendLoader(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.LOADER));

        // Passing true here is a flag understood by the utils; its meaning is defined there.
        aUtils.configureLoader(aChannel, pServiceConfig, aProtocol, true);

        // The maximum USB buffer size is set after the loader is configured and before the bulk
        // transfers.
        aUtils.useMaxUSBBufferSize(aChannel);

        log("...service successfully prepared.");
    }

    /**
     * Sets the separate header and payload flag to the protocol.
     *
     * @param pSendSeperated
     *            the send seperated
     */
    public void separateHeaderAndPayload(boolean pSendSeperated) {
        // This changes state on the shared protocol object, and nothing here resets it.
        aProtocol.setSeparateHeaderAndPayload(pSendSeperated);
    }

    /**
     * Sets the downloading flag to the device.
     *
     * @param pFlashInProgress
     *            the flash in progress
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void setFlashInProgress(boolean pFlashInProgress) throws IOException {
        aUtils.setFlashInProgress(aChannel, aProtocol, pFlashInProgress);
    }

    /**
     * Sends the partition image.
     *
     * @param pServiceConfig
     *            the service config
     * @return the file name of the sent partition image
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws SAXException
     *             the sAX exception
     * @throws ParserConfigurationException
     *             the parser configuration exception
     * @throws ServiceMisconfiguredException
     *             the service misconfigured exception
     */
    public String sendPartitionImage(ExecutingServiceConfig pServiceConfig) throws IOException, SAXException,
            ParserConfigurationException, ServiceMisconfiguredException {
        // Chooses the image tagged SYSTEMPARTITIONIMAGE from the application software file.
        return aUtils.sendPartitionImage(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW), "SYSTEMPARTITIONIMAGE");
    }

    /**
     * Sends the software zip file.
     *
     * @param pServiceConfig
     *            the service config
     * @param pExcludeFiles
     *            the exclude files
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void sendSw(ExecutingServiceConfig pServiceConfig, ArrayList<String> pExcludeFiles) throws IOException {
        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));
    }

    /**
     * Finalizes the service.
     *
     * @param pServiceConfig
     *            the service config
     * @param pReset
     *            the reset
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void finalizeService(ExecutingServiceConfig pServiceConfig, boolean pReset) throws IOException {
        log("Finalizing service...");
        // The config is kept so storeTracking can later read the application software file.
        aExecutingServiceConfig = pServiceConfig;
        // TA unit 2 is opened so the timestamp and the cleared flag are written inside it, and it
        // is closed before the S1 session ends.
        aUtils.openTa(aChannel, aProtocol, 2);
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        // This is written after the timestamp, so the flag clears only once the timestamp has been
        // recorded.
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        closeS1();
        log("...successfully finalized.");
    }

    /**
     * Gets the utils.
     *
     * @return the utils
     */
    S1ServiceLogicUtils getUtils() {
        return aUtils;
    }

    /**
     * Gets the channel.
     *
     * @return the channel
     */
    GenericChannel getChannel() {
        return aChannel;
    }

    /**
     * Gets the identifiers.
     *
     * @return the identifiers
     */
    IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    /**
     * Gets the protocol.
     *
     * @return the protocol
     */
    S1Protocol getProtocol() {
        return aProtocol;
    }

    /**
     * Logs the message to the log-service.
     *
     * @param pLogMsg
     *            the log message
     */
    void log(String pLogMsg) {
        // Throws NullPointerException if initialize has not yet set the context.
        aContext.log(pLogMsg);
    }

    /**
     * Closes the S1 session.
     *
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void closeS1() throws IOException {
        // Whether the device restarts is decided by the context, not by the reset argument of
        // finalizeService.
        aUtils.closeS1(aChannel, aProtocol, aContext.isDeviceRestartRequested());
    }

    /**
     * Initializes protocol.
     *
     * @return the protocol
     */
    private S1Protocol initProtocol() {
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        S1Protocol vS1Protocol =
                vProtocolUtility.getProtocolService("PROTOCOL_S1", S1Protocol.class);
        return vS1Protocol;
    }


    @Override
    public void storeTracking() {
        // Requires finalizeService to have run first; otherwise the stored config is null.
        aUtils.storeAppSWTrackingAfter(aContext,
                aExecutingServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW));
    }
}
