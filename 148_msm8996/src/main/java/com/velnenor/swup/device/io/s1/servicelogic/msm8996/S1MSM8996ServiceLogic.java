package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1SendingServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Super class that contains common logic for S1 service logics for MSM8996 devices.
 */
abstract class S1MSM8996ServiceLogic extends GenericESSServiceLogic implements S1SendingServiceLogic {
    /**
     * Set once at construction and never reassigned, so every call on this instance uses the same
     * protocol and utilities.
     */
    private final S1Protocol protocol;
    private final S1ServiceLogicUtils utils;

    /**
     * These three stay null until initService runs; every send method, log and isRestartRequested
     * reads them, so initService must be called first.
     */
    private ExecutingContext context;
    private GenericChannel channel;
    private IdentificationResult identificationResult;

    /**
     * Build property tags collected by sendAppSw and sendFSP; finalizeService sends them later,
     * after everything else has been written. They are never cleared, so reusing one instance for
     * a second run keeps the tags from the first run.
     */
    private ArrayList<String> appSwBuildProperties = new ArrayList<>();
    private ArrayList<String> fspBuildProperties = new ArrayList<>();

    /**
     * Creates an S1 service logic with an S1 protocol and S1 service logic utilities instances.
     *
     * @param protocol Used for communication with the device and to receive some information needed
     *            by some invoked S1 TAs.
     * @param utils The utilities that will be used to perform most actions in the device.
     */
    S1MSM8996ServiceLogic(S1Protocol protocol, S1ServiceLogicUtils utils) {
        this.protocol = protocol;
        this.utils = utils;
    }

    /**
     * Creates an S1 MSM 8996 Service logic.
     */
    S1MSM8996ServiceLogic() {
        // Looks the S1 protocol up through the OSGi bundle of the concrete subclass, so this
        // constructor only works when the class is loaded inside a running OSGi framework.
        protocol = initProtocol();
        utils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Loads the loader to the device, performs some initial actions and prepares the flash service.
     *
     * <ul>
     * <li> {@link S1ServiceLogicUtils#setFlashInProgress(GenericChannel, S1Protocol, boolean)}
     *      will be called to set the flash in progress if requested.
     * </ul>
     *
     * @param context The executing context of the flash process.
     * @param config The config for the service that will perform the flash.
     * @param setFlashInProgress Indicate if flash should be set to in progress.
     * @param storeRcaDiagnostics If set to true, root cause analysis information will be extracted.
     * @throws IOException If the device rejects the operation.
     */
    public void initService(ExecutingContext context, ExecutingServiceConfig config,
        boolean setFlashInProgress, boolean storeRcaDiagnostics)
        throws IOException {
        this.context = context;
        log("Preparing service...");
        channel = this.context.getChannel();
        identificationResult = this.context.getIdentficationResult();
        // The loader has to be configured before any other device call, since the buffer size,
        // diagnostics and flash flag below all talk to it over the same channel.
        utils.configureLoader(channel, config, protocol, true);
        utils.useMaxUSBBufferSize(channel);
        if (storeRcaDiagnostics) {
            // The last flag tells the utilities whether the identified device color is RED.
            utils.storeRCADiagnostics(context, channel, protocol,
                identificationResult.getColor() == Color.RED, true);
        }
        if (setFlashInProgress) {
            // Marks the flash as in progress before any data is written; finalizeService clears
            // it, so a run that stops in between leaves the flag set on the device.
            utils.setFlashInProgress(channel, protocol, true);
        }
        log("...service successfully prepared.");
    }

    /**
     * Sends the partition image to the device.
     *
     * @param config The configuration the service is based on.
     * @return the partitionImage delivery description.
     * @throws IOException if this does not work.
     * @throws SAXException if a multi select file cannot be parsed as it is not a valid xml.
     * @throws ParserConfigurationException if a multi select file cannot be parsed as it is not a
     *             valid xml.
     */
    public String sendPartitionImage(ExecutingServiceConfig config) throws IOException,
        SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        return utils
            .sendPartitionImage(channel, config, protocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                "SYSTEMPARTITIONIMAGE");

    }

    /**
     * Updates the boot.
     *
     * @param config The configuration the service is based on.
     * @return the boot delivery description.
     * @throws IOException if this does not work.
     * @throws SAXException if a multi select file cannot be parsed as it is not a valid xml.
     * @throws ParserConfigurationException if a multi select file cannot be parsed as it is not a
     *             valid xml.
     */
    public String updateBoot(ExecutingServiceConfig config) throws IOException,
        SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        // Decodes the cached version response as ASCII and forces the first hex digit after
        // IDCODE_1=" and IDCODE_2=" to 0. Only the first match of each is changed. For example,
        // IDCODE_1="A12" becomes IDCODE_1="012".
        String versionResponse = new String(protocol.getCachedVersionResponseBytes(
            channel), "US-ASCII")
                .replaceFirst("IDCODE_1=\"[0-9A-Fa-f]{1}", "IDCODE_1=\"0")
                .replaceFirst("IDCODE_2=\"[0-9A-Fa-f]{1}", "IDCODE_2=\"0");

        return utils.updateBootDelivery(channel, config, protocol,
            config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
            "BOOT", versionResponse, identificationResult.getBoot(), true);

    }

    /**
     * Set header payload.
     *
     * @param enable If separate header and payload should be enabled or not.
     */
    public void separateHeaderAndPayload(boolean enable) {
        protocol.setSeparateHeaderAndPayload(enable);
    }

    /**
     * Sends the app sw to the device.
     *
     * @param config The configuration the service is based on.
     * @param dontUpdateFilter List of tags that should not be extracted from the image.
     * @throws IOException if this does not work.
     * @throws SAXException if a multi select file cannot be parsed as it is not a valid xml.
     * @throws ParserConfigurationException if a multi select file cannot be parsed as it is not a
     *             valid xml.
     */
    public void sendAppSw(ExecutingServiceConfig config, List<String> dontUpdateFilter)
        throws IOException,
            SAXException, ParserConfigurationException {

        ServiceFile appSw = config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW);

        // The BUILDPROPS entries are held back from this send by adding them to the caller's
        // filter; finalizeService sends them at the end. The caller's list is changed by this
        // method.
        appSwBuildProperties.addAll(utils.getTagValues(config, appSw, new String[] {
            "BUILDPROPS"
        }));
        dontUpdateFilter.addAll(appSwBuildProperties);

        utils.sendZipFile(channel, config, protocol, appSw,
            dontUpdateFilter.toArray(new String[dontUpdateFilter.size()]));
    }

    /**
     * Sends the fsp to the device. A check of simlock and tampering of the files inside of it can
     * be done before the file is sent to the device.
     *
     * @param config The configuration the service is based on.
     * @param dontUpdateFilter List of tags that should not be extracted from the image.
     * @param shouldCheckSimLock True if simlock is to be checked.
     * @return Boolean confirming if the device is in simlock and tamper data should be used.
     * @throws IOException if this does not work.
     * @throws SAXException if a multi select file cannot be parsed as it is not a valid xml.
     * @throws ParserConfigurationException if a multi select file cannot be parsed as it is not a
     *             valid xml.
     * @throws TamperSimlockException if the user chooses not to continue after simlock tampering of
     *             the files in the FSP has been checked.
     */
    public boolean sendFSP(ExecutingServiceConfig config, List<String> dontUpdateFilter,
        boolean shouldCheckSimLock)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {

        boolean useTamperDoci = false;

        ServiceFile fsp = config.getAttribute(ServiceFile.class, AndroidFileKey.FSP);
        if (shouldCheckSimLock) {
            // Throws if the SIMLockReusable identifier is absent, because equalsIgnoreCase is
            // called on its value directly.
            useTamperDoci = utils.isActivationRequired(
                identificationResult.getIdentifier("SIMLockReusable")
                    .equalsIgnoreCase("true"),
                config);
            // When no activation is needed, the SIMLOCK entries are left out of the FSP so the
            // device keeps its current simlock data. Otherwise the tamper data is written first
            // and the SIMLOCK entries are sent with the rest.
            if (!useTamperDoci) {
                dontUpdateFilter.addAll(utils.getTagValues(config, fsp, new String[] {
                    "SIMLOCK"
                }));
            } else {
                utils.tamperSimlockData(channel, protocol);
            }
        }

        // As in sendAppSw, the FSP build properties are held back here and sent by
        // finalizeService. The caller's filter list is changed by this method.
        fspBuildProperties.addAll(utils.getTagValues(config, fsp, new String[] {
            "BUILDPROPS"
        }));
        dontUpdateFilter.addAll(fspBuildProperties);

        utils.sendZipFile(channel, config, protocol, fsp,
            dontUpdateFilter.toArray(new String[dontUpdateFilter.size()]));
        return useTamperDoci;
    }

    /**
     * Sends the partition image and the boot, then the app sw without them and the fsp, leaving
     * out the files of the given tags.
     *
     * @param config The configuration the service is based on.
     * @param appSwExcludeTags Tags of the app sw files that are not sent.
     * @param fspExcludeTags Tags of the fsp files that are not sent.
     * @throws IOException if this does not work.
     * @throws SAXException if an update xml cannot be parsed as it is not a valid xml.
     * @throws ParserConfigurationException if an update xml cannot be parsed as it is not a valid
     *             xml.
     * @throws ServiceMisconfiguredException if the boot delivery does not fit the device.
     * @throws TamperSimlockException not thrown, as the simlock is not checked here.
     */
    void sendSoftware(ExecutingServiceConfig config, String[] appSwExcludeTags,
        String[] fspExcludeTags) throws IOException, SAXException, ParserConfigurationException,
        ServiceMisconfiguredException, TamperSimlockException {

        List<String> appSwExcludeFiles = new ArrayList<>();
        appSwExcludeFiles.add(sendPartitionImage(config));
        appSwExcludeFiles.add(updateBoot(config));
        separateHeaderAndPayload(true);
        appSwExcludeFiles.addAll(utils.getTagValues(config,
            config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW), appSwExcludeTags));
        sendAppSw(config, appSwExcludeFiles);

        sendFSP(config, new ArrayList<>(utils.getTagValues(config,
            config.getAttribute(ServiceFile.class, AndroidFileKey.FSP), fspExcludeTags)), false);
    }

    /**
     * Sends the mscdf to the device.
     *
     * @param config The configuration the service is based on.
     * @throws java.io.IOException if this does not work.
     */
    public void sendMSCDF(ExecutingServiceConfig config) throws IOException {

        // A null filter means nothing is excluded from this file.
        utils.sendZipFile(channel, config, protocol,
            config.getAttribute(ServiceFile.class, AndroidFileKey.MS_CDF), null);
    }

    /**
     * Sends the e-label to the device.
     *
     * @param config The configuration the service is based on.
     * @throws java.io.IOException if this does not work.
     */
    public void sendELabel(ExecutingServiceConfig config) throws IOException {

        // The e-label is optional; when the config has none, nothing is sent and no error is
        // raised.
        ServiceFile eLabel = config.getAttribute(ServiceFile.class, AndroidFileKey.E_LABEL);
        if (eLabel != null) {
            utils.sendZipFile(channel, config, protocol, eLabel, null);
        }
    }

    /**
     * Sends QxDM Information to the device.
     *
     * @param config The configuration the service is based on.
     * @throws IOException if this does not work.
     */
    public void sendQxDM(ExecutingServiceConfig config) throws IOException {
        utils.sendTAFiles(channel, protocol, config, false,
            new FileKey[] {
                FileKey.QxDM_ENABLE,
                FileKey.QxDM_DISABLE,
                FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE,
                FileKey.QXDM_AND_USB_DEBUG_DISABLE
            });
    }

    /**
     * Resets aged battery limit.
     *
     * @param config The configuration the service is based on.
     * @throws IOException if this does not work.
     */
    public void sendAgedBatteryReset(ExecutingServiceConfig config) throws IOException {
        utils.sendTaFile(
            channel,
            config,
            protocol,
            config.getAttribute(ServiceFile.class, AndroidFileKey.AGED_BATTERY_RESET));
    }

    /**
     * Makes a selection of a file to send to the device and if a selection of a file was made sends
     * this file to the device.
     *
     * @param executingContext Used for communication with the user via the client.
     * @param config The configuration the service is based on.
     * @return true if a selection was made and the file was sent, false otherwise.
     * @throws IOException if this does not work.
     * @throws SAXException if a multi select file cannot be parsed as it is not a valid xml.
     * @throws ParserConfigurationException if a multi select file cannot be parsed as it is not a
     *             valid xml.
     */
    public boolean sendMultiSelectFile(ExecutingContext executingContext,
        ExecutingServiceConfig config)
        throws IOException, SAXException, ParserConfigurationException {

        boolean sentMultiSelectFile;
        ServiceFile multiSelectFile = config.getAttribute(ServiceFile.class,
            AndroidFileKey.SET_HW_COLOR_ID);
        // This is a raw map: its keys are the choices shown to the user and its values are the
        // names of entries inside the multi-select zip.
        Map multiSelectValues = utils.getMultiSelectValues(config, multiSelectFile);

        String selection = executingContext.makeSelection(
            "Please select color of the connected device.",
            new ArrayList<>(multiSelectValues.keySet()), null);

        // A null selection means the user cancelled; nothing is sent and false is returned.
        if (selection != null) {
            String selectedFile = (String) multiSelectValues.get(selection);
            utils.sendFileInZipFile(channel, config, protocol, multiSelectFile, selectedFile);
            sentMultiSelectFile = true;
        } else {
            sentMultiSelectFile = false;
        }
        return sentMultiSelectFile;
    }

    /**
     * Finalizes the service.
     *
     * <ul>
     * <li> Build properties collected from the {@link AndroidFileKey#APP_SW APP_SW} and {@link
     * AndroidFileKey#FSP FSP} files will be sent if there are any.
     * <li> A flash timestamp will be added and flash in progress will be set to false.
     * <li> The S1 session is closed, restarting the device if requested.
     * </ul>
     *
     * @param config The configuration the service is based on.
     * @throws IOException if this does not work.
     */
    public void finalizeService(ExecutingServiceConfig config) throws IOException {

        log("Finalizing service...");

        // The build properties are sent last so the values from the image end up on the device
        // after all the other content has been written.
        if (!appSwBuildProperties.isEmpty()) {
            utils.sendFilesInZipFile(
                channel,
                config,
                protocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW),
                appSwBuildProperties.toArray(new String[appSwBuildProperties.size()]));

        }
        if (!fspBuildProperties.isEmpty()) {
            utils.sendFilesInZipFile(
                channel,
                config,
                protocol,
                config.getAttribute(ServiceFile.class, AndroidFileKey.FSP),
                fspBuildProperties.toArray(new String[fspBuildProperties.size()]));
        }

        // Order matters here. The TA is opened, the flash timestamp is written, and the
        // in-progress flag is cleared. Only then is the TA closed and the S1 session closed, which
        // may restart the device.
        utils.openTa(channel, protocol, 2);
        utils.setFlashTimestamp(channel, protocol);
        utils.setFlashInProgress(channel, protocol, false);

        utils.closeTa(channel, protocol);
        utils.closeS1(channel, protocol, isRestartRequested());

        log("...successfully finalized.");
    }

    /**
     * Sends type approval mode information to the device.
     *
     * @param config The configuration the service is based on.
     * @throws IOException if this does not work.
     */
    public void sendTypeApprovalMode(ExecutingServiceConfig config) throws IOException {
        utils.sendTAFiles(channel, protocol, config, false,
            new FileKey[] {
                FileKey.TYPE_APPROVAL_MODE_ENABLE,
                FileKey.TYPE_APPROVAL_MODE_DISABLE
            });
    }

    /**
     * Closes the S1 session, restarting the device if that was requested.
     *
     * @throws IOException if this does not work.
     */
    @Override
    public void closeS1() throws IOException {
        utils.closeS1(channel, protocol, isRestartRequested());
    }

    /**
     * Indicates whether a restart was requested
     *
     * @return true if a restart before all the operation was completed is requested, false
     *         otherwise.
     */
    boolean isRestartRequested() {
        // Throws NullPointerException if initService has not set the context yet.
        return context.isDeviceRestartRequested();
    }

    /**
     * Returns the s1 service logic utilities for subclasses to use.
     * @return S1 utilities class
     */
    S1ServiceLogicUtils getUtils() {
        return utils;
    }

    /**
     * Returns the channel from the executing context.
     * @return the channel.
     */
    GenericChannel getChannel() {
        return channel;
    }

    /**
     * Returns the identification result from executing context.
     * @return the identification result.
     */
    IdentificationResult getIdentifiers() {
        return identificationResult;
    }

    /**
     * Returns the protocol.
     *
     * @return the S1Protocol.
     */
    S1Protocol getProtocol() {
        return protocol;
    }

    /**
     * Logs information to the client.
     * @param logMessage the log message.
     */
    void log(String logMessage) {
        // Throws NullPointerException if called before initService has stored the context.
        context.log(logMessage);
    }

    private S1Protocol initProtocol() {
        BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility serviceUtility = new ProtocolServiceUtility(bc);
        return serviceUtility.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }

}
