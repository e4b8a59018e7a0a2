/*
 * Holds the per-run state and the flashing steps shared by the SDM630 FX tool services. Subclass
 * execute methods call its steps in order. initService must come first because it stores the
 * context, channel and identification result that the other steps use. The send steps write files
 * from the configured zips. sendAppSw and sendFSP also collect BUILDPROPS names into fields, so
 * finalizeService can send those files last, before it writes the TA timestamp, clears the
 * flash-in-progress mark, syncs and shuts down. Protocol and utilities are either injected or
 * looked up through OSGi.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtilsFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

public abstract class FXTSDM630ServiceLogic extends GenericESSServiceLogic {

    private final FxToolProtocol aProtocol;
    private final FxToolServiceLogicUtils aUtils;
    /**
     * aContext, aChannel and aIdentificationResult stay null until initService runs. log, send and
     * finalize calls before then fail on them.
     */
    private ExecutingContext aContext;
    private FxToolChannel aChannel;
    private IdentificationResult aIdentificationResult;

    /**
     * These lists are filled by sendAppSw and sendFSP and read by finalizeService. They are never
     * cleared, so repeated calls on one instance add the same names again.
     */
    private ArrayList<String> aAppSwBuildProperties = new ArrayList<String>();
    private ArrayList<String> aFSPBuildProperties = new ArrayList<String>();

    /**
     * No virtual partitions: the interface default.
     */
    private final VirtualPartitions aVirtualPartitions = new VirtualPartitions() {};


    /**
     * This constructor takes its collaborators directly instead of using the OSGi lookup of the
     * no-argument constructor.
     */
    protected FXTSDM630ServiceLogic(FxToolProtocol aProtocol, FxToolServiceLogicUtils aUtils) {
        this.aProtocol = aProtocol;
        this.aUtils = aUtils;
    }

    /**
     * The protocol comes from the OSGi service registry of this class's bundle. The utilities come
     * from their factory.
     */
    protected FXTSDM630ServiceLogic() {
        aProtocol = initProtocol();
        aUtils = FxToolServiceLogicUtilsFactory.getFxToolServiceLogicUtility();
    }


    /**
     * flashInProgress marks the device before writing; finalizeService clears the mark.
     */
    public void initService(ExecutingContext aContext, ExecutingServiceConfig config, boolean flashInProgress, boolean storeRcaDiagnostics) throws IOException {
        this.aContext = aContext;
        log("Preparing service...");

        // All later steps address the FX tool sub-channel, not the generic channel held by the
        // context.
        aChannel = this.aContext.getChannel().getSubChannel(FxToolChannel.class);
        aIdentificationResult = this.aContext.getIdentficationResult();

        // Diagnostics are stored before the flash-in-progress mark is set, so they capture the
        // device state before this service changes it.
        if (storeRcaDiagnostics) {
            aUtils.storeRCADiagnostics(aContext, aChannel, aProtocol);
        }

        if (flashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }

        log("...service successfully prepared.");

    }


    public String sendPartitionImage(ExecutingServiceConfig config) throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // This sends the app SW zip entries tagged SYSTEMPARTITIONIMAGE. It returns the utility's
        // text result, or null when the Optional is empty.
        return aUtils.sendPartitionImages(aChannel, config, aProtocol, config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW), "SYSTEMPARTITIONIMAGE", Collections.emptyMap()).orElse(null);
    }

    public String updateBoot(ExecutingServiceConfig config, List<String> partitionInfoData, FileToPartitionMapper partitionMapper) throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        String systemInfo = aProtocol.getSystemInfo(aChannel, false);
        String bootInfo = aProtocol.getBootInfo(aChannel);
        // System info and boot info are joined into one string and patched before boot delivery.
        // For example, PLATFORM_ID="A1B2" becomes PLATFORM_ID="01B2". A non-hex first character
        // leaves the string unchanged.
        String systemBootInfo = applyQcPatchOnSystemBootInfo(systemInfo + bootInfo);

        // The boot entries of the app SW zip are checked against the identified boot and the
        // patched info string. The result text, or null, is returned.
        return aUtils.updateBootDelivery(aChannel, config, aProtocol, config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW), "BOOT", aIdentificationResult.getBoot(), systemBootInfo, true, partitionInfoData, partitionMapper, Collections.emptyMap(), aVirtualPartitions).orElse(null);
    }


    public String applyQcPatchOnSystemBootInfo(String s) {

        // Sets the first hex digit of the first PLATFORM_ID value to 0
        return s.replaceFirst("PLATFORM_ID=\"[0-9A-Fa-f]{1}", "PLATFORM_ID=\"0");
    }

    /**
     * The caller's partitionInfoData list is modified in place. The send array therefore also
     * contains whatever the caller put in it first.
     */
    public void sendAppSw(ExecutingServiceConfig config, List<String> partitionInfoData, List<String> partitionType, FileToPartitionMapper partitionMapper) throws IOException, SAXException, ParserConfigurationException {
        ServiceFile tAppSwZipFile = config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW);

        // Get all prop files and send them at the end
        aAppSwBuildProperties.addAll(aUtils.getTagValues(config, tAppSwZipFile, new String[]{"BUILDPROPS"}));
        partitionInfoData.addAll(aAppSwBuildProperties);
        partitionInfoData.addAll(getUtils().getTagValues(config, tAppSwZipFile, new String[]{"FACTORY_ONLY"}));
        // The final array passed here is the caller's entries followed by the BUILDPROPS names,
        // then the FACTORY_ONLY names.
        aUtils.sendZipFile(aChannel, config, aProtocol, tAppSwZipFile, partitionInfoData.toArray(new String[partitionInfoData.size()]), false, partitionType, partitionMapper, Collections.emptyMap(), aVirtualPartitions);

    }


    public boolean sendFSP(ExecutingServiceConfig config, List<String> partitionInfoData, boolean noReset, List<String> partitionType, FileToPartitionMapper partitionMapper) throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {
        boolean lockReflashState = false;

        ServiceFile tFspZipFile = config.getAttribute(ServiceFile.class, AndroidFileKey.FSP);

        // This branch runs only when noReset is true. A missing SIMLockReusable identifier
        // compares as not "true" without throwing.
        if (noReset) {
            boolean tNoReset = aUtils.isActivationRequired("true".equalsIgnoreCase(aIdentificationResult.getIdentifier("SIMLockReusable")), config);

            // If activation is not required, the SIMLOCK names join the send list. Otherwise the
            // SIM lock data is tampered and true is returned.
            if (!tNoReset) {
                partitionInfoData.addAll(aUtils.getTagValues(config, tFspZipFile, new String[]{"SIMLOCK"}));
            } else {
                lockReflashState = true;
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }
        // Get all prop files and send them at the end
        aFSPBuildProperties.addAll(aUtils.getTagValues(config, tFspZipFile, new String[]{"BUILDPROPS"}));
        // As in sendAppSw, the caller's list grows by the stored FSP build-property names and then
        // by the FACTORY_ONLY names.
        partitionInfoData.addAll(aFSPBuildProperties);
        partitionInfoData.addAll(getUtils().getTagValues(config, tFspZipFile, new String[]{"FACTORY_ONLY"}));
        aUtils.sendZipFile(aChannel, config, aProtocol, tFspZipFile, partitionInfoData.toArray(new String[partitionInfoData.size()]), false, partitionType, partitionMapper, Collections.emptyMap(), aVirtualPartitions);

        // This is false unless noReset was true and activation was required.
        return lockReflashState;
    }


    public void sendMSCDF(ExecutingServiceConfig config) throws IOException {
        ServiceFile eMSCDF = config.getAttribute(ServiceFile.class, AndroidFileKey.MS_CDF);
        // An absent MS CDF file is skipped silently. When present, it is sent with no name array.
        if (eMSCDF != null) {
            aUtils.sendZipFile(aChannel, config, aProtocol, config.getAttribute(ServiceFile.class, AndroidFileKey.MS_CDF), null, false, Collections.emptyMap());
        }
    }

    public void sendELabel(ExecutingServiceConfig config, List<String> partitionInfoData) throws IOException {
        ServiceFile eLabel = config.getAttribute(ServiceFile.class, AndroidFileKey.E_LABEL);
        // The e-label is optional. Without one, nothing is written and no error is raised.
        if (eLabel != null) {
            aUtils.sendZipFile(aChannel, config, aProtocol, eLabel, null, false, partitionInfoData, Collections.emptyMap());
        }
    }

    public void sendQxDM(ExecutingServiceConfig config) throws IOException {
        // All four QxDM file keys are handed to sendTAFiles in one call.
        aUtils.sendTAFiles(aChannel, aProtocol, config, false, new FileKey[]{
                FileKey.QxDM_ENABLE,
                FileKey.QxDM_DISABLE,
                FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE,
                FileKey.QXDM_AND_USB_DEBUG_DISABLE});
    }

    public void sendTypeApprovalMode(ExecutingServiceConfig config) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, config, false, new FileKey[]{FileKey.TYPE_APPROVAL_MODE_ENABLE, FileKey.TYPE_APPROVAL_MODE_DISABLE});
    }

    public void sendAgedBatteryReset(ExecutingServiceConfig config) throws IOException {
        // Unlike sendMSCDF and sendELabel, this does not check for a missing file before sending.
        aUtils.sendTaFile(aChannel, config, aProtocol, config.getAttribute(ServiceFile.class, AndroidFileKey.AGED_BATTERY_RESET));
    }

    public boolean sendMultiSelectFile(ExecutingContext context, ExecutingServiceConfig config) throws IOException, SAXException, ParserConfigurationException {
        ServiceFile hwId = config.getAttribute(ServiceFile.class, AndroidFileKey.SET_HW_COLOR_ID);
        Map<String, String> tMultiSelections = aUtils.getMultiSelectValues(config, hwId);

        // The selection list shows the map keys. The chosen key is then mapped back to a file name
        // inside the SET_HW_COLOR_ID zip.
        String chosenValue = context.makeSelection("Please select color of the connected device.", new ArrayList<String>(tMultiSelections.keySet()), null);

        // A null selection means the user cancelled. In that case nothing is sent and false is
        // returned.
        if (chosenValue!=null) {
            String chosenFileName = tMultiSelections.get(chosenValue);
            aUtils.sendFileInZipFile(aChannel, config, aProtocol, hwId, chosenFileName, Collections.emptyMap());
            return true;
        } else {
            return false;
        }

    }

    public void finalizeService(ExecutingServiceConfig config, List<String> partitionInfoData) throws IOException {
        log("Finalizing service. Please allow up to 10 minutes for this step...");

        // Build-property files saved by sendAppSw and sendFSP are sent here from their own zips,
        // each only if any names were collected.
        if (!aAppSwBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, config, aProtocol, config.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW), aAppSwBuildProperties.toArray(new String[aAppSwBuildProperties.size()]), partitionInfoData, Collections.emptyMap());
        }
        if (!aFSPBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, config, aProtocol, config.getAttribute(ServiceFile.class, AndroidFileKey.FSP), aFSPBuildProperties.toArray(new String[aFSPBuildProperties.size()]), partitionInfoData, Collections.emptyMap());
        }

        // The timestamp is written and the flash-in-progress mark cleared between openTa and
        // closeTa, which bracket these writes.
        aUtils.openTa(aChannel, aProtocol, 2);
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);

        // Sync comes before shutdown.
        aUtils.synch(aChannel, aProtocol);
        aUtils.shutdown(aChannel, aProtocol);
        log("...successfully finalized.");
    }

    void sendSinFileNoProgressHandling(File file, boolean erase, List<String> partitionInfoData) throws IOException {
        aUtils.sendSinFileNoProgressHandling(aChannel, aProtocol, file, erase, partitionInfoData, Collections.emptyMap());
    }

    boolean isRestartRequested() {
        return aContext.isDeviceRestartRequested();
    }

    protected FxToolServiceLogicUtils getUtils() {
        return aUtils;
    }

    protected GenericChannel getChannel() {
        return aChannel;
    }

    protected IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    protected FxToolProtocol getProtocol() {
        return aProtocol;
    }

    /**
     * This depends on aContext, so it cannot be used before initService.
     */
    protected void log(String s) {
        aContext.log(s);
    }

    private FxToolProtocol initProtocol() {
        // This is the bundle that contains the runtime class, which may be a subclass.
        final BundleContext tContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        ProtocolServiceUtility tProtocolServiceUtility = new ProtocolServiceUtility(tContext);

        return tProtocolServiceUtility.getProtocolService("PROTOCOL_FXTOOL", FxToolProtocol.class);
    }

    protected void setLoaderLogs(ExecutingServiceConfig config) {
        aUtils.setLoaderLogs(config, aChannel);
    }

    protected void setActivePartionA() throws IOException {
        // Selects slot a through a SET_ACTIVE_SLOT command string that also carries a TIMEOUT
        // value.
        aUtils.setActivePartition(aChannel, aProtocol, "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";TIMEOUT=\"10000\";");
    }
}
