package com.velnenor.cs.device.io.fxtool.servicelogic.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Common FXTool service logic for the SM4350, SM8250 and SM8250R2 platforms.
 */
public abstract class FxToolPlatformServiceLogic extends GenericESSServiceLogic {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /*
     * Update.xml tags, the same as in the constants of each of these platforms.
     */
    private static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    private static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";
    private static final String UPDATE_XML_BOOT = "BOOT";
    private static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";

    /**
     * The protocol used by this service logic for communication with the device.
     */
    protected final FxToolProtocol aProtocol;

    protected final FxToolServiceLogicUtils aUtils;

    protected ExecutingContext aContext;
    protected FxToolChannel aChannel;
    protected IdentificationResult aIdentificationResult;

    /**
     * Filled by sendAppSw and sent by sendBuildProperties.
     */
    private List<String> aAppSwBuildProperties = new ArrayList<>();

    /**
     * No virtual partitions are used on this platform.
     */
    protected final VirtualPartitions aVirtualPartitions = new VirtualPartitions() {};
    private String aSimlockFileName = "simlock.ta";

    /**
     * Creates a new FXTool service, using passed parameters.
     *
     * @param pProtocol
     *            The protocol implementation, used for communication with the device
     * @param pServiceLogicUtils
     *            The service logic utility implementation, used for things which are not covered by
     *            the protocol
     */
    protected FxToolPlatformServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    /**
     * Creates a new FXTool service.
     * <p>
     * Uses OSGi to get the implementation of the protocol and the service utilities.
     */
    protected FxToolPlatformServiceLogic() {
        aProtocol = initProtocol();
        aUtils = FxToolServiceLogicUtilsFactory.getFxToolServiceLogicUtility();
    }

    /**
     * Inits this service for the given context. Needs to be performed before any other
     * functionality of the service.
     *
     * @param pContext
     *            The context
     */
    public void initService(ExecutingContext pContext) {
        aContext = pContext;
        log("Preparing service...");

        aChannel = aContext.getChannel().getSubChannel(FxToolChannel.class);
        aIdentificationResult = aContext.getIdentficationResult();

        log("...service successfully prepared.");
    }

    /**
     * Tries to store the RCA diagnostics, returning the result and supressing any exception.
     *
     * @return if the RCA diagnostics got stored or not, or RCAResult.FAIL in case of an exception
     */
    protected FxToolServiceLogicUtils.RCAResult storeRCADiagnosticsFailSafe() {
        FxToolServiceLogicUtils.RCAResult vResult = FxToolServiceLogicUtils.RCAResult.FAIL;
        try {
            vResult = aUtils.storeRCADiagnostics(aContext, aChannel, aProtocol);
        } catch (Exception pEx) {
            aLogger.debug("Supressing exception during RCA handling: " + pEx.getMessage());
            aLogger.trace(pEx);
        }
        return vResult;
    }

    /**
     * Sends the partition image files of the application software.
     *
     * @param pServiceConfig
     * @return Partition image file name
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ServiceMisconfiguredException
     */
    public Optional<String> sendPartitionImage(ExecutingServiceConfig pServiceConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        return aUtils.sendPartitionImages(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                UPDATE_XML_SYSTEMPARTITIONIMAGE, Collections.emptyMap());
    }

    /**
     * Updates and sends the boot delivery matching the system and boot info of the device.
     *
     * @param pServiceConfig
     * @param pAvailablePartitions
     *            the available partitions
     * @param pFileToPartitionMapper
     *            the file to partition mapping
     * @return Updated boot delivery file name
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ServiceMisconfiguredException
     */
    public Optional<String> updateBoot(ExecutingServiceConfig pServiceConfig,
            List<String> pAvailablePartitions, FileToPartitionMapper pFileToPartitionMapper)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        String vModifiedSystemBootInfo = applyQcPatchOnSystemBootInfo(
                aProtocol.getSystemInfo(aChannel, false) + aProtocol.getBootInfo(aChannel));

        return aUtils.updateBootDelivery(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                UPDATE_XML_BOOT, aIdentificationResult.getBoot(), vModifiedSystemBootInfo,
                true, pAvailablePartitions, pFileToPartitionMapper, Collections.emptyMap(), aVirtualPartitions);
    }

    /**
     * Patch the boot info value, replacing the first digit of the first device specific platform id
     * with 0.
     */
    private String applyQcPatchOnSystemBootInfo(String pSystemBootInfo) {
        return pSystemBootInfo.replaceFirst("PLATFORM_ID=\"[0-9A-Fa-f]{1}", "PLATFORM_ID=\"0");
    }

    /**
     * Sends the application software, without its build properties and factory only files.
     */
    public void sendAppSw(ExecutingServiceConfig pServiceConfig, List<String> pExcludeFiles,
            List<String> pAvailablePartitions, FileToPartitionMapper pFileToPartitionMapper)
            throws IOException, SAXException, ParserConfigurationException {

        ServiceFile vAppSw = pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW);
        // Build properties are excluded here and sent last by sendBuildProperties.
        aAppSwBuildProperties.addAll(aUtils.getTagValues(pServiceConfig, vAppSw,
                new String[] {UPDATE_XML_BUILDPROPS}));
        pExcludeFiles.addAll(aAppSwBuildProperties);
        pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vAppSw,
                new String[] {UPDATE_XML_FACTORYONLY}));

        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vAppSw,
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]), false,
                pAvailablePartitions, pFileToPartitionMapper, Collections.emptyMap(), aVirtualPartitions);
    }

    public void sendColor(ExecutingServiceConfig pServiceConfig, List<String> pAvailablePartitions)
            throws IOException {
        ServiceFile vColor = pServiceConfig.getAttribute(ServiceFile.class, FileKey.COLOR);
        // A missing COLOR file is skipped.
        if (vColor != null) {
            aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vColor, null, false,
                    pAvailablePartitions, Collections.emptyMap());
        }
    }

    public void sendCustomerId(ExecutingServiceConfig pServiceConfig, List<String> pAvailablePartitions)
            throws IOException {
        ServiceFile vCustomerId = pServiceConfig.getAttribute(ServiceFile.class, FileKey.CUSTOMER_ID);
        if (vCustomerId != null) {
            aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vCustomerId, null, false,
                    pAvailablePartitions, Collections.emptyMap());
        }
    }

    /**
     * Sends the SIM lock file when an activation is required.
     *
     * @return <code>true</code> if an activation is required
     */
    public boolean sendSimLock(ExecutingServiceConfig pServiceConfig, List<String> pAvailablePartitions)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {
        ServiceFile vSimLock = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SIM_LOCK);
        boolean vActivationRequired = false;
        if (vSimLock != null) {
            vActivationRequired = aUtils.isActivationRequired(
                    "true".equalsIgnoreCase(aIdentificationResult.getIdentifier("SIMLockReusable")),
                    pServiceConfig);
            if (vActivationRequired) {
                // The SIM lock data is tampered before the SIM lock file is sent.
                aUtils.tamperSimlockData(aChannel, aProtocol);
                aUtils.sendFileInZipFile(aChannel, pServiceConfig, aProtocol, vSimLock,
                        aSimlockFileName, Collections.emptyMap());
            }
        }
        return vActivationRequired;
    }

    public void sendELabel(ExecutingServiceConfig pServiceConfig, List<String> pAvailablePartitions)
            throws IOException {
        ServiceFile vELabel = pServiceConfig.getAttribute(ServiceFile.class, FileKey.E_LABEL);
        // A missing E_LABEL file is skipped.
        if (vELabel != null) {
            aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vELabel, null, false,
                    pAvailablePartitions, Collections.emptyMap());
        }
    }

    public void sendAgedBatteryReset(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTaFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.AGED_BATTERY_RESET));
    }

    /**
     * Sends the build properties collected by sendAppSw.
     */
    protected void sendBuildProperties(ExecutingServiceConfig pServiceConfig, List<String> pAvailablePartitions)
            throws IOException {
        if (!aAppSwBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, pServiceConfig, aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                    aAppSwBuildProperties.toArray(new String[aAppSwBuildProperties.size()]),
                    pAvailablePartitions, Collections.emptyMap());
        }
    }

    /**
     * @return The utilities instance of this service.
     */
    protected FxToolServiceLogicUtils getUtils() {
        return aUtils;
    }

    /**
     * @return The channel instance of this service.
     */
    protected FxToolChannel getChannel() {
        return aChannel;
    }

    /**
     * @return The identifier instance of this service.
     */
    protected IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    /**
     * @return The protocol instance of this service.
     */
    protected FxToolProtocol getProtocol() {
        return aProtocol;
    }

    /**
     * @param pLogMsg
     *            The log message.
     */
    protected void log(String pLogMsg) {
        aContext.log(pLogMsg);
    }

    protected void setLoaderLogs(ExecutingServiceConfig pConfig) {
        aUtils.setLoaderLogs(pConfig, aChannel);
    }

    protected void disableServiceMenu() throws IOException {
        aUtils.setDisableServiceMenu(aChannel, aProtocol);
    }

    /**
     * Initialize the protocol.
     *
     * @return The FXTool protocol instance.
     */
    private FxToolProtocol initProtocol() {
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService("PROTOCOL_FXTOOL", FxToolProtocol.class);
    }
}
