package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtilsFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 *
 * Common generic Service Logic for MSM8998
 *
 */
abstract class FXTMSM8998ServiceLogic extends GenericESSServiceLogic {

    private static final LoggerInterface logger = LoggingHandler.createLogger();

    private final FxToolProtocol protocol;
    private final FxToolServiceLogicUtils utils;
    private ExecutingContext context;
    private FxToolChannel channel;
    private IdentificationResult identificationResult;
    /**
     * Filled by sendAppSw and re-sent in finalizeService; since the list is never cleared, a
     * reused instance accumulates values across runs.
     */
    private ArrayList<String> appSwBuildProperties = new ArrayList<>();
    /**
     * Filled by sendFSP and re-sent in finalizeService; it is never cleared either.
     */
    private ArrayList<String> fspBuildProperties = new ArrayList<>();
    /**
     * EnumMap keyed by parameter; initService sets FORMAT to SIN_LEGACY before any send uses it.
     */
    private Map<OverrideableParameter, String> overrides = new EnumMap<>(OverrideableParameter.class);

    /**
     * Regular constructor.
     *
     * @param fxToolProtocol A FX Tool Protocol.
     * @param fxToolServiceLogicUtility A FX Tool Service Logic Utility.
     */
    FXTMSM8998ServiceLogic(FxToolProtocol fxToolProtocol, FxToolServiceLogicUtils fxToolServiceLogicUtility) {

        this.protocol = fxToolProtocol;
        this.utils = fxToolServiceLogicUtility;
    }

    /**
     * Default constructor. Obtains the Protocol from OSGI and the Service Logic Utility from its factory.
     */
    FXTMSM8998ServiceLogic() {

        // The protocol is looked up through OSGi, so this constructor needs a running bundle for
        // this class.
        this.protocol = initProtocol();
        this.utils = FxToolServiceLogicUtilsFactory.getFxToolServiceLogicUtility();
    }

    /**
     * Performs all initial steps before flashing as well as preparation of flash step
     *
     * @param context The {@link ExecutingContext} that represents the current execution context.
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @param isFlashTask Flag to mark the flash as in progress on the device.
     * @param shouldStoreDiagnostics Flag to store the RCA diagnostics before flashing.
     * @throws IOException in case of IO Error.
     */
    public void initService(ExecutingContext context, ExecutingServiceConfig configuration,
            boolean isFlashTask, boolean shouldStoreDiagnostics) throws IOException {

        // Must be set before any send step, since every send passes this map along.
        overrides.put(OverrideableParameter.FORMAT, "SIN_LEGACY");

        this.context = context;
        log("Preparing service...");
        // The channel and identification result are only set here; every later step that uses them
        // needs initService first.
        channel = this.context.getChannel().getSubChannel(FxToolChannel.class);
        identificationResult = this.context.getIdentficationResult();

        if (shouldStoreDiagnostics) {
            utils.storeRCADiagnostics(context, channel, protocol);
        }

        // Cleared again only in finalizeService; a failure in between leaves the flag set on the
        // device.
        if (isFlashTask) {
            utils.setFlashInProgress(channel, protocol, true);
        }
        log("...service successfully prepared.");
    }

    /**
     * Sending partition parts from System Parts ZIP file.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @return A String with name of the sent resource, in this case, the partition image.
     * @throws IOException in case of IO Error.
     * @throws SAXException in case of SAX error.
     * @throws ParserConfigurationException in case of configuration error.
     * @throws ServiceMisconfiguredException in case of a misconfigured service.
     */
    public String sendPartitionImage(ExecutingServiceConfig configuration)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        ServiceFile appSw = configuration.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW);
        return utils.sendPartitionImages(channel, configuration, protocol, appSw, "SYSTEMPARTITIONIMAGE", overrides)
                .orElse(null);
    }

    /**
     * Updating boot using the concatenated system and boot info of the device.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @return A String with name of the sent resource, in this case, the boot.
     * @throws IOException in case of IO Error.
     * @throws SAXException in case of SAX error.
     * @throws ParserConfigurationException in case of configuration error.
     * @throws ServiceMisconfiguredException in case of a misconfigured service.
     */
    public String updateBoot(ExecutingServiceConfig configuration) throws IOException, SAXException,
            ParserConfigurationException, ServiceMisconfiguredException {
        StringBuilder bootBuilder = new StringBuilder();
        // System info comes before boot info in the concatenated string that is then patched.
        bootBuilder.append(protocol.getSystemInfo(channel, false));
        bootBuilder.append(protocol.getBootInfo(channel));
        // Only the first PLATFORM_ID match is patched; for example PLATFORM_ID="A123 becomes
        // PLATFORM_ID="0123.
        String bootInfo = applyQcPatchOnSystemBootInfo(bootBuilder.toString());
        return utils.updateBootDelivery(channel,
                configuration,
                protocol,
                configuration.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                "BOOT",
                identificationResult.getBoot(),
                bootInfo,
                true,
                overrides).orElse(null);
    }

    /**
     * Replaces the first hex digit of PLATFORM_ID in the boot info with 0.
     *
     * @param bootInfo details about the boot image provided by the current device.
     * @return The patched boot info.
     */
    public String applyQcPatchOnSystemBootInfo(String bootInfo) {
        // The pattern requires the opening quote and one hex digit; if nothing matches, the string
        // is returned unchanged.
        return bootInfo.replaceFirst("PLATFORM_ID=\"[0-9A-Fa-f]{1}", "PLATFORM_ID=\"0");
    }

    /**
     * This sends the appsw files from the AndroidFileKey.APP_SW zip file.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @param tags A List holding all {@link FxToolServiceLogicUtils#getTagValues} to be used.
     * @throws IOException in case of IO Error.
     * @throws SAXException in case of SAX error.
     * @throws ParserConfigurationException in case of configuration error.
     */
    public void sendAppSw(ExecutingServiceConfig configuration, List<String> tags)
            throws IOException, SAXException, ParserConfigurationException {

        ServiceFile appSw = configuration.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW);
        // Kept in a field so finalizeService can send these build properties again after
        // everything else.
        appSwBuildProperties.addAll(utils.getTagValues(configuration, appSw, new String[] {"BUILDPROPS"}));
        // Mutates the caller's list, so callers must pass a modifiable list.
        tags.addAll(appSwBuildProperties);
        tags.addAll(utils.getTagValues(configuration, appSw, new String[] {"FACTORY_ONLY"}));

        Optional<String> xflVer = identificationResult.getXflVer();
        SecurityStateType securityStateType = identificationResult.getSecurityStateType().orElse(null);
        // Whether a secure erase is done depends on the device security state and XFL version.
        utils.sendZipFile(channel,
                          configuration,
                          protocol,
                          appSw,
                          tags.toArray(new String[tags.size()]),
                          needsSecureErase(securityStateType, xflVer),
                          overrides);
    }

    /**
     * This sends FSP files from the AndroidFileKey.FSP zip file.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @param tags A List holding all {@link FxToolServiceLogicUtils#getTagValues} to be used.
     * @param handleSimlock Flag to check activation and then add the SIMLOCK tags or tamper the SIM lock data.
     * @return <code>true</code> if activation is required else <code>false</code>
     * @throws IOException in case of IO Error.
     * @throws SAXException in case of SAX error.
     * @throws ParserConfigurationException in case of configuration error.
     * @throws TamperSimlockException in case of SimLock tampering.
     */
    public boolean sendFSP(ExecutingServiceConfig configuration, List<String> tags, boolean handleSimlock)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {
        boolean activationRequired = false;
        ServiceFile fsp = configuration.getAttribute(ServiceFile.class, AndroidFileKey.FSP);
        if (handleSimlock) {
            // Throws a NullPointerException if the SIMLockReusable identifier is absent.
            activationRequired = utils.isActivationRequired(
                identificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"), configuration);
            // When no activation is required, SIMLOCK tags are added; otherwise the on-device SIM
            // lock data is tampered and no SIMLOCK tags are added.
            if (!activationRequired) {
                tags.addAll(utils.getTagValues(configuration, fsp, new String[] {"SIMLOCK"}));
            } else {
                utils.tamperSimlockData(channel, protocol);
            }
        }
        // Accumulated in a field for re-sending in finalizeService.
        fspBuildProperties.addAll(utils.getTagValues(configuration, fsp, new String[] {"BUILDPROPS"}));
        tags.addAll(fspBuildProperties);
        tags.addAll(utils.getTagValues(configuration, fsp, new String[] {"FACTORY_ONLY"}));

        Optional<String> xflVer = identificationResult.getXflVer();
        SecurityStateType securityStateType = identificationResult.getSecurityStateType().orElse(null);
        utils.sendZipFile(channel,
                          configuration,
                          protocol,
                          fsp,
                          tags.toArray(new String[tags.size()]),
                          needsSecureErase(securityStateType, xflVer),
                          overrides);
        return activationRequired;
    }


    /**
     * This sends MSCDF files from the AndroidFileKey.MS_CDF zip file.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @throws IOException in case of IO Error.
     */
    public void sendMSCDF(ExecutingServiceConfig configuration) throws IOException {

        Optional<String> xflVer = identificationResult.getXflVer();
        SecurityStateType securityStateType = identificationResult.getSecurityStateType().orElse(null);
        // Null tags are passed, so no tag filtering is applied to this file.
        utils.sendZipFile(channel,
                          configuration,
                          protocol,
                          configuration.getAttribute(ServiceFile.class, AndroidFileKey.MS_CDF),
                          null,
                          needsSecureErase(securityStateType, xflVer),
                          overrides);
    }

    /**
     * This sends ELabel files from the AndroidFileKey.E_LABEL zip file.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @throws IOException in case of IO Error.
     */
    public void sendELabel(ExecutingServiceConfig configuration) throws IOException {

        ServiceFile elabel = configuration.getAttribute(ServiceFile.class, AndroidFileKey.E_LABEL);
        Optional<String> xflVer = identificationResult.getXflVer();
        SecurityStateType securityStateType = identificationResult.getSecurityStateType().orElse(null);
        // E label is optional; when no such file is configured the step is silently skipped.
        if (elabel != null) {
            utils.sendZipFile(channel,
                              configuration,
                              protocol,
                              elabel,
                              null,
                              needsSecureErase(securityStateType, xflVer),
                              overrides);
        }
    }

    /**
     * This sends the QxDM-ENABLE, QxDM-DISABLE, QXDM-AND-USB-DEBUG-ENABLE-ONCE and QXDM-AND-USB-DEBUG-DISABLE.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @throws IOException in case of IO Error.
     */
    public void sendQxDM(ExecutingServiceConfig configuration) throws IOException {

        utils.sendTAFiles(channel, protocol, configuration, false,
                new FileKey[] {FileKey.QxDM_ENABLE, FileKey.QxDM_DISABLE,
                FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE, FileKey.QXDM_AND_USB_DEBUG_DISABLE});
    }

    /**
     * This sends the USB-CHARGING-DISABLE & USB-CHARGING-ENABLE.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @throws IOException in case of IO Error.
     */
    public void sendUSBCharging(ExecutingServiceConfig configuration) throws IOException {
        utils.sendTAFiles(channel, protocol, configuration, false,
                new FileKey[] {FileKey.USB_CHARGING_ENABLE, FileKey.USB_CHARGING_DISABLE});
    }

    /**
     * This sends the TYPE-APPROVAL-MODE-ENABLE & TYPE-APPROVAL-MODE-DISABLE.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @throws IOException in case of IO Error.
     */
    public void sendTypeApprovalMode(ExecutingServiceConfig configuration) throws IOException {
        utils.sendTAFiles(channel, protocol, configuration, false,
                new FileKey[] {FileKey.TYPE_APPROVAL_MODE_ENABLE,
                FileKey.TYPE_APPROVAL_MODE_DISABLE});
    }

    /**
     * This sends the "AGED-BATTERY-RESET"
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     *
     * @throws IOException in case of IO Error.
     */
    public void sendAgedBatteryReset(ExecutingServiceConfig configuration) throws IOException {
        utils.sendTaFile(channel, configuration, protocol,
                configuration.getAttribute(ServiceFile.class, AndroidFileKey.AGED_BATTERY_RESET));
    }

    /**
     * This retrieves the multi select values from SET-HW-COLOR-ID.zip and send the corresponding SIN file selected.
     *
     * @param context to be used in {@link ExecutingContext#makeSelection}
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @return <code>true</code> if selection OK else <code>false</code>.
     * @throws IOException in case of IO Error.
     * @throws SAXException in case of SAX error.
     * @throws ParserConfigurationException in case of configuration error.
     */
    public boolean sendMultiSelectFile(ExecutingContext context, ExecutingServiceConfig configuration)
            throws IOException, SAXException, ParserConfigurationException {

        ServiceFile setHWColorId = configuration.getAttribute(ServiceFile.class, AndroidFileKey.SET_HW_COLOR_ID);
        Map<String, String> valueMap = utils.getMultiSelectValues(configuration, setHWColorId);
        // A null selection means the user made no choice; nothing is sent and false is returned.
        String selection = context.makeSelection("Please select color of the connected device.",
                new ArrayList<String>(valueMap.keySet()), null);

        if (selection != null) {
            // The chosen key comes from the map's own key set, so the lookup is expected to find a
            // file name.
            String file = valueMap.get(selection);
            utils.sendFileInZipFile(channel, configuration, protocol, setHWColorId, file, overrides);
            return true;
        } else {
            return false;
        }
    }

    /**
     * This re-sends the collected build properties, sets the flash timestamp, clears the flash in progress flag,
     * synchronizes unless a secure erase is needed and shuts the device down.
     *
     * @param configuration An {@link ExecutingServiceConfig} containing details about the execution.
     * @throws IOException in case of IO Error.
     */
    public void finalizeService(ExecutingServiceConfig configuration) throws IOException {
        log("Finalizing service. Please allow up to 10 minutes for this step...");
        // Build properties are re-sent after all other content, only when earlier steps collected
        // some.
        if (!appSwBuildProperties.isEmpty()) {
            utils.sendFilesInZipFile(channel,
                                configuration,
                                protocol,
                                configuration.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                                appSwBuildProperties.toArray(new String[appSwBuildProperties.size()]),
                                overrides);
        }

        if (!fspBuildProperties.isEmpty()) {
            utils.sendFilesInZipFile(channel,
                                configuration,
                                protocol,
                                configuration.getAttribute(ServiceFile.class, AndroidFileKey.FSP),
                                fspBuildProperties.toArray(new String[fspBuildProperties.size()]),
                                overrides);
        }
        // The TA is opened before the timestamp and flag writes and closed after them; the flag is
        // cleared only after all content was sent.
        utils.openTa(channel, protocol, 2);
        utils.setFlashTimestamp(channel, protocol);
        utils.setFlashInProgress(channel, protocol, false);
        utils.closeTa(channel, protocol);

        Optional<String> xflVer = identificationResult.getXflVer();
        // Sync is skipped when a secure erase is needed.
        if (!needsSecureErase(identificationResult.getSecurityStateType().orElse(null), xflVer)) {
            utils.synch(channel, protocol);
        }

        // Shutdown always comes last, so no device commands may follow finalizeService.
        utils.shutdown(channel, protocol);
        log("...successfully finalized.");
    }

    /**
     * Specific API to send a SIN Files.
     *
     * @param file The SIN {@link File} to send.
     * @param isEncryptionNeeded Flag to signify if encryption is needed.
     * @throws IOException in case of IO Error.
     */
    void sendSinFileNoProgressHandling(File file, boolean isEncryptionNeeded) throws IOException {

        utils.sendSinFileNoProgressHandling(channel, protocol, file, isEncryptionNeeded, overrides);
    }


    /**
     * @return A boolean indication if the restart was requested.
     */
    boolean isRestartRequested() {
        // Needs initService to have set the context, otherwise this throws a NullPointerException.
        return context.isDeviceRestartRequested();
    }

    FxToolServiceLogicUtils getUtils() {
        return this.utils;
    }

    GenericChannel getChannel() {
        return channel;
    }

    IdentificationResult getIdentifiers() {
        return identificationResult;
    }

    FxToolProtocol getProtocol() {
        return protocol;
    }

    void log(String message) {
        // Before initService sets the context this throws a NullPointerException.
        context.log(message);
    }

    private FxToolProtocol initProtocol() {
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();

        // Looks up the protocol service registered under the PROTOCOL_FXTOOL name.
        return new ProtocolServiceUtility(bundleContext).getProtocolService(
                "PROTOCOL_FXTOOL", FxToolProtocol.class);
    }

    private boolean isLegacyXflVersion(Optional<String> xflVer) {
        // A missing XFL version is treated as legacy, which leads to a secure erase on
        // non-commercial devices.
        if (!xflVer.isPresent()) {
            logger.debug("XFL version not available. Will be treated as legacy.");
            return true;
        } else {
            logger.debug("XFL version: " + xflVer.get());
        }
        // Compares the trailing version number numerically when the version has the expected form;
        // otherwise falls back to a lexicographic compare.
        String ver = xflVer.get();
        String num = ver.substring(ver.lastIndexOf('-') + 1);
        if (ver.startsWith("XFL-MSM8998-N-") && num.matches("\\d{1,9}")) {
            return Integer.parseInt(num) < 30;
        }
        return ver.compareTo("XFL-MSM8998-N-30") < 0;
    }

    /**
     * Checks if current device needs secure erase.
     *
     * @param securityStateType
     *            the security state, or null when the identification gave none.
     * @param xflVer
     *            the xfl version of the currently connected device.
     * @return true if device security state is not {@link SecurityStateType#COMMERCIAL} and device is legacy.
     */
    protected boolean needsSecureErase(SecurityStateType securityStateType, Optional<String> xflVer) {
        // if device has legacy loader...
        if (!SecurityStateType.COMMERCIAL.equals(securityStateType)) {
            // Non-commercial devices, and those of unknown security state, need a secure erase
            // only when their loader is legacy; commercial devices never need one.
            return isLegacyXflVersion(xflVer);
        }
        return false;
    }

    void setLoaderLogs(ExecutingServiceConfig configuration) {
        // Can run after a failed initService, in which case the channel may still be null.
        utils.setLoaderLogs(configuration, channel);
    }
}
