package com.velnenor.cs.device.io.fxtool.servicelogic.api;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSendingProtocol;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.SakeException;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is the FxTool-specific contract, layered on GenericServiceLogicUtils. Most device commands
 * take an FxToolChannel together with an FxToolProtocol argument. signRemoteLock is the exception:
 * it takes a GenericChannel and a TAFileSendingProtocol instead. Overloaded send methods differ
 * only in how many partition-mapping inputs they accept.
 */
public interface FxToolServiceLogicUtils extends GenericServiceLogicUtils {

    // This message shall be sent to the GUI
    String SERVICE_FINALIZING = "Finalizing service. Please allow up to 10 minutes for this step...";

    /**
     * Send openTA cmd to the device
     * Some result to GUI will be sent when calling this function, so the updateProgress don't need to be sent by SOP function
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @param partition TA partition to open
     */
    void openTa(FxToolChannel channel, FxToolProtocol protocol, int partition) throws IOException;

    /**
     * Send closeTA cmd to the device
     * Some result to GUI will be sent when calling this function, so the updateProgress don't need to be sent by SOP function
     * @param channel channel
     * @param protocol protocol used to send the cmd
     */
    void closeTa(FxToolChannel channel, FxToolProtocol protocol) throws IOException;

    /**
     * Change TA account state if diagnostics status is supported and it is in service.
     * Note that this method does nothing if this condition is not satisfied.
     * @param active true change state to Active, false to Closed
     */
    void manageTa(boolean active);

    /**
     * Stores a SPC number on the device
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @param spc      spc
     */
    void setSpc(FxToolChannel channel, FxToolProtocol protocol, String spc) throws IOException;

    /**
     * Stores a flag on the device marking whether flashing is in progress.
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @param value    value
     */
    void setFlashInProgress(FxToolChannel channel, FxToolProtocol protocol, boolean value) throws IOException;

    /**
     * Stores flashing timestamp process on the device
     */
    void setFlashTimestamp(FxToolChannel channel, FxToolProtocol protocol) throws IOException;

    /**
     * Stores RCA diagnostics and reports the outcome as an RCAResult. Unlike
     * storeRCADiagnosticsSynchronous, it declares only IOException, so the RCA HTTP, JAXB and
     * security exceptions are not part of this signature.
     */
    RCAResult storeRCADiagnostics(ExecutingContext executingContext, FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;

    /**
     * Stores RCA diagnostics synchronously.
     */
    RCAResult storeRCADiagnosticsSynchronous(ExecutingContext executingContext, FxToolChannel channel, FxToolProtocol protocol)
            throws IOException, RCAHttpRequestException, JAXBException, GeneralSecurityException;

    /**
     * Handle customizeSimlock.
     * @return true if a customization has taken place, false otherwise.
     */
    boolean customizeSimlock(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig,
            FxToolProtocol protocol, ServiceFile taContainer, boolean simlockReusable) throws IOException, TamperSimlockException;

    /**
     * Depending on if customization has been done and also what virtual partition GUI input has been given it will return
     * if the activate_bind.xml needs to be modified or not.
     * @param isSimlockCustomized true if simlock has been customized
     * @param executingServiceConfig The executing config
     * @return true if activate_bind.xml should be modified
     */
    boolean isActivationRequired(boolean isSimlockCustomized, ExecutingServiceConfig executingServiceConfig);

    /**
     * Sends a command to tamper Simlock Data
     */
    void tamperSimlockData(FxToolChannel channel, FxToolProtocol protocol) throws IOException, TamperSimlockException;

    /**
     * The fullest overload of updateBootDelivery takes both a FileToPartitionMapper and
     * VirtualPartitions, in addition to the partition list from the two shorter forms. The result
     * is an Optional<String>, so callers must handle the empty case rather than expect a value.
     * The parameters bootDeliveryZipFileNameTag and deviceBootVersion are plain strings, in that
     * order, next to systemBootInfo. Swapping them still compiles, so keep the argument order when
     * calling.
     */
    Optional<String> updateBootDelivery(
        FxToolChannel channel,
        ExecutingServiceConfig executingServiceConfig,
        FxToolProtocol protocol,
        ServiceFile bootDeliveryContainer,
        String bootDeliveryZipFileNameTag,
        String deviceBootVersion,
        String systemBootInfo,
        boolean forceUpdate,
        List<String> availablePartitions,
        FileToPartitionMapper fileToPartitionMapper,
        Map<OverrideableParameter, String> parameterOverride,
        VirtualPartitions virtualPartitions
    ) throws IOException, org.xml.sax.SAXException, ParserConfigurationException, ServiceMisconfiguredException;

    /**
     * This overload of updateBootDelivery takes a partition list but neither a
     * FileToPartitionMapper nor VirtualPartitions. If you add a parameter to one form, check
     * whether the other two need it so the set stays consistent.
     */
    Optional<String> updateBootDelivery(
        FxToolChannel channel,
        ExecutingServiceConfig executingServiceConfig,
        FxToolProtocol protocol,
        ServiceFile bootDeliveryContainer,
        String bootDeliveryZipFileNameTag,
        String deviceBootVersion,
        String systemBootInfo,
        boolean forceUpdate,
        List<String> availablePartitions,
        Map<OverrideableParameter, String> parameterOverride
    ) throws IOException, org.xml.sax.SAXException, ParserConfigurationException, ServiceMisconfiguredException;

    /**
     * This is the shortest updateBootDelivery form, with no partition list, mapper or virtual
     * partitions. All three forms declare the same checked exceptions, so callers can swap between
     * them without changing their catch blocks.
     */
    Optional<String> updateBootDelivery(
        FxToolChannel channel,
        ExecutingServiceConfig executingServiceConfig,
        FxToolProtocol protocol,
        ServiceFile bootDeliveryContainer,
        String bootDeliveryZipFileNameTag,
        String deviceBootVersion,
        String systemBootInfo,
        boolean forceUpdate,
        Map<OverrideableParameter, String> parameterOverride
    ) throws IOException, org.xml.sax.SAXException, ParserConfigurationException, ServiceMisconfiguredException;

    /** Sends given test image files through a dm zip container.
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @param imagesContainer containers
     * @param fileName the name of test the zip file to send (if executing service has a !_TestXX_[test_name]![_state].zip)
     *                 or fallback to image.zip, if no matching zip is found
     */
    Optional<String> sendPartitionImages(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol,
                                final ServiceFile imagesContainer, String fileName, Map<OverrideableParameter, String> parameterOverride)
            throws IOException, org.xml.sax.SAXException, ParserConfigurationException, ServiceMisconfiguredException;

    /**
     * Send a XXX.sin file to the device, do not activate the progress bar
     *
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @param sinFile  the file to send
     */
    void sendSinFileNoProgressHandling(FxToolChannel channel, FxToolProtocol protocol, File sinFile, boolean useSecureErase,
                                       List<String> bootDeviceImagePartitionsFromUI,
                                       FileToPartitionMapper fileToPartitionMapper, Map<OverrideableParameter, String> parameterOverride,
                                       VirtualPartitions virtualPartitions) throws IOException;

    /**
     * This overload of sendSinFileNoProgressHandling keeps the partitions chosen in the UI but
     * takes no FileToPartitionMapper or VirtualPartitions. Like the other forms, it does not drive
     * the progress bar, so the caller owns any progress updates around it.
     */
    void sendSinFileNoProgressHandling(FxToolChannel channel, FxToolProtocol protocol, File sinFile, boolean useSecureErase,
                                       List<String> bootDeviceImagePartitionsFromUI, Map<OverrideableParameter, String> parameterOverride)
            throws IOException;

    /**
     * This is the shortest sendSinFileNoProgressHandling form, with no UI partition list, mapper
     * or virtual partitions. useSecureErase is still required here, so every caller must decide it
     * explicitly.
     */
    void sendSinFileNoProgressHandling(FxToolChannel channel, FxToolProtocol protocol, File sinFile, boolean useSecureErase,
                                       Map<OverrideableParameter, String> parameterOverride)
            throws IOException;

    /**
     * Send zip file from the serviceFile if it is set.
     * Send it either with a dm zip container when zip compression is enabled,
     * or via dm efs, with or without zip compression.
     *  @param excludeFiles Names of files in the zip that are not sent. The default exclusions are
     *                         always added as well, so a null value adds no exclusions of its own.
     */
    void sendZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol, ServiceFile zipFile,
                     String[] excludeFiles, boolean useSecureErase, List<String> bootDeviceImagePartitionsFromUI,
                     FileToPartitionMapper fileToPartitionMapper, Map<OverrideableParameter, String> parameterOverride,
                     VirtualPartitions virtualPartitions)
            throws IOException;

    /**
     * This overload of sendZipFile takes the UI partition list but no FileToPartitionMapper or
     * VirtualPartitions. excludeFiles is still taken, and a null value leaves only the default
     * exclusions in place.
     */
    void sendZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol, ServiceFile zipFile,
                     String[] excludeFiles, boolean useSecureErase, List<String> bootDeviceImagePartitionsFromUI,
                     Map<OverrideableParameter, String> parameterOverride)
            throws IOException;

    /**
     * This is the shortest sendZipFile form, with no UI partition list, mapper or virtual
     * partitions. excludeFiles and useSecureErase must still be supplied.
     */
    void sendZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol, ServiceFile zipFile,
                     String[] excludeFiles, boolean useSecureErase, Map<OverrideableParameter, String> parameterOverride)
            throws IOException;

    /**
     * Send a files contained in a zip file to the device, activate the progress bar
     *
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @param zipFile  the file to send
     * @param filesInZip  filenames entries to extract from zip file and to get sent.
     *                    Filenames can be with path. In this case, just filename which matches the path, will be sent to the device
     *                    regardless of entries' directories/folders hierarchy located in zip file
     * @param partitionNames List of partition names. There can be multiple partitions per file.
     *                         Because to deploy, you need 1) in-device unzip, and 2) run-delivery. You need to specify the partitions
     *                         to be included in run-delivery.
     */
    void sendFilesInZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol,
                            ServiceFile zipFile, String[] filesInZip, List<String> partitionNames, FileToPartitionMapper fileToPartitionMapper,
                            Map<OverrideableParameter, String> parameterOverride, VirtualPartitions virtualPartitions)
            throws IOException;

    /**
     * This overload of sendFilesInZipFile keeps the partitionNames list but drops the
     * FileToPartitionMapper and VirtualPartitions. filesInZip entries may carry a path, and only
     * the file name that matches the path is sent to the device.
     */
    void sendFilesInZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol,
                            ServiceFile zipFile, String[] filesInZip, List<String> partitionNames,
                            Map<OverrideableParameter, String> parameterOverride)
            throws IOException;

    /**
     * This is the shortest sendFilesInZipFile form, with no partition list at all. Only the zip
     * file, the entry names and the parameter overrides are passed.
     */
    void sendFilesInZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol,
                            ServiceFile zipFile, String[] filesInZip, Map<OverrideableParameter, String> parameterOverride)
            throws IOException;

    /**
     * Send a file contained in a zip file to the device, activate the progress bar
     *
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @param zipFile  the file to send
     * @param fileInZip  name of the file to send
     * @param partitionNames List of partition names. There can be multiple partitions per file.
     *                         Because to deploy, you need 1) in-device unzip, and 2) run-delivery. You need to specify the partitions
     *                         to be included in run-delivery.
     */
    void sendFileInZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol,
                           ServiceFile zipFile, String fileInZip, List<String> partitionNames,
                           FileToPartitionMapper fileToPartitionMapper, Map<OverrideableParameter, String> parameterOverride,
                           VirtualPartitions virtualPartitions)
            throws IOException;

    /**
     * This single-entry overload of sendFileInZipFile keeps partitionNames but takes no
     * FileToPartitionMapper or VirtualPartitions.
     */
    void sendFileInZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol,
                           ServiceFile zipFile, String fileInZip, List<String> partitionNames,
                           Map<OverrideableParameter, String> parameterOverride)
            throws IOException;

    /**
     * This is the shortest sendFileInZipFile form, taking only the zip file, the entry name and
     * the parameter overrides.
     */
    void sendFileInZipFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol,
                           ServiceFile zipFile, String fileInZip, Map<OverrideableParameter, String> parameterOverride)
            throws IOException;

    /**
     * Send the TA container to device
     * @param channel channel
     * @param protocol protocol used to send the cmd
     */
    void sendTaFile(FxToolChannel channel, ExecutingServiceConfig executingServiceConfig, FxToolProtocol protocol, ServiceFile taContainer)
            throws IOException;

    /**
     * Sends the TA files identified by the given file keys.
     */
    void sendTAFiles(FxToolChannel channel, FxToolProtocol protocol, ExecutingServiceConfig executingServiceConfig,
                     boolean failIfNotComplete, FileKey... fileKeys)
            throws IOException;

    /**
     * Evaluate the simlockNetLockData and perform appropriate actions depending on result
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @param imeiFromDevice imei number in use on the device being flashed
     * @param simlockNetLockData byte array of the security data
     */
    void signSimlock(FxToolChannel channel, ExecutingContext executingContext, ExecutingServiceConfig executingServiceConfig,
                     FxToolProtocol protocol, String imeiFromDevice, byte[] simlockNetLockData)
            throws IOException, SignSimlockException;

    /**
     * Evaluates the remote lock and performs appropriate actions depending on result.
     * <p>
     * Note: we assume that device is kept in a state where we still have TA in access period.
     *
     * @param channel channel
     * @param protocol protocol used to send the cmd
     * @throws SignRemoteLockException If sign remote lock fail.
     * @throws IOException             If a request fails
     */
    void signRemoteLock(GenericChannel channel, ExecutingContext executingContext, ExecutingServiceConfig executingServiceConfig,
                        TAFileSendingProtocol protocol, boolean commercialDevice,
                        String deviceId, byte[] systemInfo)
            throws IOException, SignRemoteLockException;

    /**
     * Get selected drop-down menu value
     * @param serviceFile The service file that contains the XML with the selection options and parameter layout.
     * @param tag The tag(s) that contain the drop-down menu value to be fetched.
     * @return List of values at matched tag(s) in service file XML. Returns empty list if no/no match.
     * @throws IOException
     * @throws org.xml.sax.SAXException
     * @throws ParserConfigurationException
     */
    List<String> getTagValues(ExecutingServiceConfig executingServiceConfig, ServiceFile serviceFile, String[] tag)
            throws IOException, org.xml.sax.SAXException, ParserConfigurationException;

    /**
     * @return Gets multi-select values and states. The state is TRUE for selected values and FALSE for deselected values
     * @throws IOException
     * @throws org.xml.sax.SAXException
     * @throws ParserConfigurationException
     */
    Map<String, String> getMultiSelectValues(ExecutingServiceConfig executingServiceConfig, ServiceFile serviceFile)
            throws IOException, org.xml.sax.SAXException, ParserConfigurationException;

    /**
     * Getter for the result of the customization.
     * This method exists to report in the result whether activation is needed or was performed.
     */
    ServiceResult getCustomizeResult(boolean activationRequired, boolean activationPerformed);

    /**
     * Returns appropriate success/failed ServiceResult.
     * <p>
     * @param activationRequired whether activation is needed.
     * @param activationPerformed whether activation was performed.
     * @param serviceType extracts exception message.
     */
    ServiceResult getServiceTypeResult(boolean activationRequired, boolean activationPerformed, ServiceType serviceType);

    /**
     * Send a synch cmd
     * @param channel channel
     * @param protocol protocol used to send the cmd
     */
    void synch(FxToolChannel channel, FxToolProtocol protocol) throws IOException;

    /**
     * Send a Shutdown cmd to the device.
     * This should only be used to disable the channel after shutdown, and should not be used for any other purpose
     * - use tryShutdownAndGetResult instead.
     * @param channel channel
     * @param protocol protocol used to send the cmd
     */
    @Deprecated
    void shutdown(FxToolChannel channel, FxToolProtocol protocol) throws IOException;

    /**
     * Tries to shutdown the device, and returns the service result.
     * @param channel
     * @param protocol
     * @param pendingResult
     * @return The service result if shutdown was successful, otherwise the exception result.
     */
    ServiceResult tryShutdownAndGetResult(FxToolChannel channel, FxToolProtocol protocol, ServiceResult pendingResult)
        throws IOException;

    /**
     * If IO has capabilities for DM Loader-log fetching,
     * enable it (and optionally, clear previous log files from device).
     * After enabling, IO service logics should fetch the logs
     * after service flow.
     *
     * @param executingServiceConfig
     * @param channel
     */
    void setLoaderLogs(ExecutingServiceConfig executingServiceConfig, FxToolChannel channel);


    /**
     * Send required commands to change active partition of App Log
     * @param channel
     * @param protocol
     * @param partitionName
     */
    void setActivePartition(FxToolChannel channel, FxToolProtocol protocol, String partitionName)
            throws IOException;

    /**
     * Send required commands to reset factory reset protection
     * @param channel
     * @param protocol
     */
    void resetFactoryResetProtection(FxToolChannel channel, FxToolProtocol protocol, String accountName) throws IOException, SakeException;

    /**
     * Send required commands to disable factory reset protection and remote lock (set state to unlocked)
     * @param channel
     * @param protocol
     * @param accountName
     * @throws IOException
     * @throws SakeException
     */
    void multiLockReset(FxToolChannel channel, FxToolProtocol protocol, String accountName) throws IOException, SakeException;

    /**
     * These are the outcomes returned by the storeRCADiagnostics methods. Callers that branch on
     * the result should cover every constant, because success is only one of six values. If you
     * add a constant, revisit every switch over this enum.
     */
    enum RCAResult {
        SUCCESS,
        FAIL,
        NOT_APPLICABLE,
        NOT_ENABLED,
        NO_DATA,
        OFFLINE
    }

    /**
     * Sends the commands that disable the service menu. It is the counterpart of
     * setEnableServiceMenu, and the only declared failure is IOException.
     */
    void setDisableServiceMenu(FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;

    /**
     * Sends the commands that enable the service menu. It is the counterpart of
     * setDisableServiceMenu.
     */
    void setEnableServiceMenu(FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;

    /**
     * Send the commands to wipe ESIM.
     * @param channel
     * @param protocol
     * @throws IOException
     */
    void setWipeESIM(FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;

    /**
     * Sends the commands that disable advanced calibration on the device. The only declared
     * failure is IOException.
     */
    void setDisableAdvancedCalibration(FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;

    /**
     * Sends the IPS serial-number command, passing the IPS serial number with it. The declared
     * failure mode is IOException only.
     */
    void setIpsSN(FxToolChannel channel, FxToolProtocol protocol, String ipsSerialNumber)
            throws IOException;

    // Send the commands to setEnableSUW.
    // @param channel
    // @param protocol
    // @throws IOException
    //
    void setEnableSUW(FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;

    // Send the commands to setDisableSUW.
    // @param channel
    // @param protocol
    //
    void setDisableSUW(FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;


    // Send the commands to reset account.
    // @param channel
    // @param protocol
    //
    void resetWLA(FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;
}
