package com.velnenor.cs.device.io.fxtool.servicelogic.api;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSendingProtocol;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.SakeException;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Utility methods that can be useful during services.
 *
 */
public interface FxToolServiceLogicUtils extends GenericServiceLogicUtils {

    /** Default service finalizing message */
    static final String SERVICE_FINALIZING = "Finalizing service. "
            + "Please allow up to 10 minutes for this step...";

    /**
     * Handle opening of trusted applet
     *
     * @param channel
     * @param protocol
     * @param timeout
     * @throws IOException
     */
    void openTa(FxToolChannel channel, FxToolProtocol protocol, int timeout)
            throws IOException;

    /**
     * Handle closing of trusted applet
     *
     * @param channel
     * @param protocol
     */
    void closeTa(FxToolChannel channel, FxToolProtocol protocol) throws IOException;

    /**
     * Request management of the Trusted Applet by the current service step. Must always be called
     * after a call to {@code closeTa} if {@code true} is passed to the {@code manage} parameter.
     *
     * @param manage
     *            {@code true} if the {@code closeTa} reference counter should include this service
     *            step, {@code false} otherwise.
     */
    void manageTa(boolean manage);

    /**
     * Set if flashing is in progress.
     * @param channel
     * @param protocol
     * @param flashInProgress
     * @throws IOException
     */
    void setFlashInProgress(FxToolChannel channel, FxToolProtocol protocol, boolean flashInProgress)
            throws IOException;

    /**
     * Update flash timestamps.<br>
     * Should be used before first write (either by Fx or by 3VP).<br>
     * Uses FX.
     * @param channel
     * @param protocol
     * @throws IOException
     */
    void setFlashTimestamp(FxToolChannel channel, FxToolProtocol protocol) throws IOException;

    /**
     * Store a RCA if applicable
     *
     * @param executingContext
     * @param channel
     * @param protocol
     * @param forceCollect
     * @throws IOException
     */
    void storeRCADiagnostics(ExecutingContext executingContext, FxToolChannel channel,
            FxToolProtocol protocol, boolean forceCollect) throws IOException;

    /**
     * Customize simlock if allowed uses FX
     *
     * @param channel
     * @param executingService
     * @param protocol
     * @param serviceFile
     * @param unconditionally <code>true</code> overrides customization flag from name or global option
     * @return <code>true</code> if customization succeeded, <code>false</code> otherwise
     * @throws IOException
     * @throws TamperSimlockException
     */
    boolean customizeSimlock(FxToolChannel channel, ExecutingServiceConfig executingService,
            FxToolProtocol protocol, ServiceFile serviceFile, boolean unconditionally)
            throws IOException, TamperSimlockException;

    /**
     * Check if network activation is required
     *
     * @param serviceFile
     * @param forceGprsActivationUpdate
     *            <code>true</code> overrides GPRS flag from name or global option
     * @param executingService
     *            the current service config
     * @return <code>true</code> if activation is required, <code>false</code> otherwise.
     */
    boolean isActivationRequired(ServiceFile serviceFile, boolean forceGprsActivationUpdate,
            ExecutingServiceConfig executingService);

    /**
     * Call this method in order to tamper the simlock data and remove the simlock partition image
     * after flashing it, it will not be valid.
     *
     * @param iface
     * @param protocol
     * @throws IOException
     * @throws TamperSimlockException
     */
    void tamperSimlockData(FxToolChannel iface, FxToolProtocol protocol) throws IOException,
            TamperSimlockException;

    /**
     * Send boot deliveries. This will get executed once per service step. However, the first step
     * of the delivery can be repeated in spite of that.
     *
     * @param channel
     * @param executingService
     * @param protocol
     * @param serviceFile
     * @param name
     *            name of the image
     * @param bootDelivery
     *            access to the files on the DBS
     * @param deliveryIndex
     *            indicates the delivery index to be executed
     * @param selector
     * @param partitionNames
     *            names of the paritions
     * @param mapper
     *            a map of file names to partitions to be flashed.
     * @param fxToolParameters
     *            mapping between parameters used in the bootdelivery and the info used in the
     *            service; public for testing purposes.
     * @return identificationID if flashing of image. Otherwise null.
     * @throws IOException
     *             regular IO exceptions.
     * @throws org.xml.sax.SAXException
     *             for any XML parsing exceptions.
     * @throws javax.xml.parsers.ParserConfigurationException
     */
    String updateBootDelivery(FxToolChannel channel, ExecutingServiceConfig executingService,
            FxToolProtocol protocol, ServiceFile serviceFile, String name,
            String bootDelivery, String deliveryIndex, boolean selector,
            List<String> partitionNames, FileToPartitionMapper mapper,
            Map<OverrideableParameter, String> fxToolParameters) throws IOException,
            SAXException, ParserConfigurationException;

    /**
     * Send boot deliveries. This will get executed once per service step. However, the first step
     * of the delivery can be repeated in spite of that.
     *
     * @param channel
     * @param executingService
     * @param protocol
     * @param serviceFile
     * @param name
     *            name of the image
     * @param bootDelivery
     *            access to the files on the DBS
     * @param deliveryIndex
     *            indicates the delivery index to be executed
     * @param selector
     * @param partitionNames
     *            names of the paritions
     * @param fxToolParameters
     *            mapping between parameters used in the bootdelivery and the info used in the
     *            service; public for testing purposes.
     * @return identificationID if flashing of image. Otherwise null.
     * @throws IOException
     *             regular IO exceptions.
     * @throws org.xml.sax.SAXException
     *             for any XML parsing exceptions.
     * @throws javax.xml.parsers.ParserConfigurationException
     */
    String updateBootDelivery(FxToolChannel channel, ExecutingServiceConfig executingService,
            FxToolProtocol protocol, ServiceFile serviceFile, String name,
            String bootDelivery, String deliveryIndex, boolean selector,
            List<String> partitionNames,
            Map<OverrideableParameter, String> fxToolParameters) throws IOException,
            SAXException, ParserConfigurationException;

    /**
     * Send boot deliveries. This will get executed once per service step. However, the first step
     * of the delivery can be repeated in spite of that.
     *
     * @param channel
     * @param executingService
     * @param protocol
     * @param serviceFile
     * @param name
     *            name of the image
     * @param bootDelivery
     *            access to the files on the DBS
     * @param deliveryIndex
     *            indicates the delivery index to be executed
     * @param selector
     * @param fxToolParameters
     *            mapping between parameters used in the bootdelivery and the info used in the
     *            service; public for testing purposes.
     * @return identificationID if flashing of image. Otherwise null.
     * @throws IOException
     *             regular IO exceptions.
     * @throws org.xml.sax.SAXException
     *             for any XML parsing exceptions.
     * @throws javax.xml.parsers.ParserConfigurationException
     */
    String updateBootDelivery(FxToolChannel channel, ExecutingServiceConfig executingService,
            FxToolProtocol protocol, ServiceFile serviceFile, String name,
            String bootDelivery, String deliveryIndex, boolean selector,
            Map<OverrideableParameter, String> fxToolParameters) throws IOException,
            SAXException, ParserConfigurationException;

    /**
     * Send partition images.
     *
     * @param channel
     * @param executingService
     * @param protocol
     * @param serviceFile
     * @param folder
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service. Key is the to be used in the flashed file, value is the name of the
     *            parameter that in the service file.
     * @throws IOException 
     * @throws ParserConfigurationException 
     * @throws SAXException 
     */
    String sendPartitionImages(FxToolChannel channel, ExecutingServiceConfig executingService,
            FxToolProtocol protocol, ServiceFile serviceFile, String folder,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException, SAXException, ParserConfigurationException;

    /**
     * Sends the sin file to the specified partition with the specified delivery.
     *
     * @param channel
     *            the fxtool channel.
     * @param protocol
     *            the fxtool protocol.
     * @param sinFile
     *            the file to send.
     * @param isLastFileToSend
     *            {@code true} if this file is the last file to send, {@code false} otherwise.
     * @param availablePartitions
     *            a list containing the available partitions names on the phone.
     * @param fileToPartition
     *            mapping between files and partitions.
     * @param fxToolParameters
     *            mapping between parameters used in the sin file and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendSinFileNoProgressHandling(FxToolChannel channel, FxToolProtocol protocol,
            File sinFile, boolean isLastFileToSend, List<String> availablePartitions,
            FileToPartitionMapper fileToPartition,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Sends the sin file to the specified partition with the specified delivery.
     *
     * @param channel
     *            the fxtool channel.
     * @param protocol
     *            the fxtool protocol.
     * @param sinFile
     *            the file to send.
     * @param isLastFileToSend
     *            {@code true} if this file is the last file to send, {@code false} otherwise.
     * @param availablePartitions
     *            a list containing the available partitions names on the phone.
     * @param fxToolParameters
     *            mapping between parameters used in the sin file and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendSinFileNoProgressHandling(FxToolChannel channel,
            FxToolProtocol protocol, File sinFile, boolean isLastFileToSend,
            List<String> availablePartitions,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Sends the sin file to the specified partition with the specified delivery.
     *
     * @param channel
     *            the fxtool channel.
     * @param protocol
     *            the fxtool protocol.
     * @param sinFile
     *            the file to send.
     * @param isLastFileToSend
     *            {@code true} if this file is the last file to send, {@code false} otherwise.
     * @param fxToolParameters
     *            mapping between parameters used in the sin file and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendSinFileNoProgressHandling(FxToolChannel channel,
            FxToolProtocol protocol, File sinFile, boolean isLastFileToSend,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Opens the stream inside the zip file and sends it to the TA queue.Utility method children.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the service logic running.
     * @param serviceFile
     *            mapping between the name and the SwDownloadInfo.
     * @param availablePartitions
     *            list of names of the partitions found on the phone.
     * @param isLastFileBeingSent
     *            {@code true}: flashes the file in the given partition, {@code false}: sends the
     *            file to the TA.
     * @param filesWithoutFolder
     *            the zip entry to send.
     * @param fileToPartition
     *            mapping between files and partitions.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     *             if anything went wrong.
     */
    void sendZipFile(FxToolChannel channel, ExecutingServiceConfig executingService,
            FxToolProtocol protocol, ServiceFile serviceFile,
            String[] filesWithoutFolder, boolean isLastFileBeingSent,
            List<String> availablePartitions, FileToPartitionMapper fileToPartition,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Opens the stream inside the zip file and sends it to the TA queue.Utility method children.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the service logic running.
     * @param serviceFile
     *            mapping between the name and the SwDownloadInfo.
     * @param availablePartitions
     *            list of names of the partitions found on the phone.
     * @param isLastFileBeingSent
     *            {@code true}: flashes the file in the given partition, {@code false}: sends the
     *            file to the TA.
     * @param filesWithoutFolder
     *            the zip entry to send.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     *             if anything went wrong.
     */
    void sendZipFile(FxToolChannel channel, ExecutingServiceConfig executingService,
            FxToolProtocol protocol, ServiceFile serviceFile,
            String[] filesWithoutFolder, boolean isLastFileBeingSent,
            List<String> availablePartitions,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Opens the stream inside the zip file and sends it to the TA queue.Utility method children.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the service logic running.
     * @param serviceFile
     *            mapping between the name and the SwDownloadInfo.
     * @param isLastFileBeingSent
     *            {@code true}: flashes the file in the given partition, {@code false}: sends the
     *            file to the TA.
     * @param filesWithoutFolder
     *            the zip entry to send.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     *             if anything went wrong.
     */
    void sendZipFile(FxToolChannel channel, ExecutingServiceConfig executingService,
            FxToolProtocol protocol, ServiceFile serviceFile,
            String[] filesWithoutFolder, boolean isLastFileBeingSent,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Extracts specified files from the specified zip file in the specified DownloadInfo.
     * The chosen files are then sent to the fxtool channel.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the executing service.
     * @param serviceFile
     *            mapping between names and SwDownloadInfo.
     * @param namesOfFiles
     *            which files from which zips to flash.
     * @param availablePartitions
     *            a list containing the available partitions names on the phone.
     * @param fileToPartition
     *            mapping between files and partitions.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendFilesInZipFile(FxToolChannel channel,
            ExecutingServiceConfig executingService, FxToolProtocol protocol,
            ServiceFile serviceFile, String[] namesOfFiles,
            List<String> availablePartitions, FileToPartitionMapper fileToPartition,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Extracts specified files from the specified zip file in the specified DownloadInfo.
     * The chosen files are then sent to the fxtool channel.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the executing service.
     * @param serviceFile
     *            mapping between names and SwDownloadInfo.
     * @param namesOfFiles
     *            which files from which zips to flash.
     * @param availablePartitions
     *            a list containing the available partitions names on the phone.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendFilesInZipFile(FxToolChannel channel,
            ExecutingServiceConfig executingService, FxToolProtocol protocol,
            ServiceFile serviceFile, String[] namesOfFiles,
            List<String> availablePartitions,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Extracts specified files from the specified zip file in the specified DownloadInfo.
     * The chosen files are then sent to the fxtool channel.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the executing service.
     * @param serviceFile
     *            mapping between names and SwDownloadInfo.
     * @param namesOfFiles
     *            which files from which zips to flash.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendFilesInZipFile(FxToolChannel channel,
            ExecutingServiceConfig executingService, FxToolProtocol protocol,
            ServiceFile serviceFile, String[] namesOfFiles,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Extracts specified file from the specified zip file in the specified DownloadInfo.
     * The chosen files are then sent to the fxtool channel.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the executing service.
     * @param serviceFile
     *            mapping between names and SwDownloadInfo.
     * @param fileName
     *            which file to flash.
     * @param availablePartitions
     *            a list containing the available partitions names on the phone.
     * @param fileToPartition
     *            mapping between files and partitions.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendFileInZipFile(FxToolChannel channel,
            ExecutingServiceConfig executingService, FxToolProtocol protocol,
            ServiceFile serviceFile, String fileName,
            List<String> availablePartitions, FileToPartitionMapper fileToPartition,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Extracts specified file from the specified zip file in the specified DownloadInfo.
     * The chosen files are then sent to the fxtool channel.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the executing service.
     * @param serviceFile
     *            mapping between names and SwDownloadInfo.
     * @param fileName
     *            which file to flash.
     * @param availablePartitions
     *            a list containing the available partitions names on the phone.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendFileInZipFile(FxToolChannel channel,
            ExecutingServiceConfig executingService, FxToolProtocol protocol,
            ServiceFile serviceFile, String fileName,
            List<String> availablePartitions,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Extracts specified file from the specified zip file in the specified DownloadInfo.
     * The chosen files are then sent to the fxtool channel.
     *
     * @param channel
     *            the FX tool I/O.
     * @param protocol
     *            the FXtool protocol.
     * @param executingService
     *            the executing service.
     * @param serviceFile
     *            mapping between names and SwDownloadInfo.
     * @param fileName
     *            which file to flash.
     * @param fxToolParameters
     *            mapping between parameters used in the images and the ones provided by the
     *            service.
     * @throws IOException
     *             if anything went wrong.
     */
    void sendFileInZipFile(FxToolChannel channel,
            ExecutingServiceConfig executingService, FxToolProtocol protocol,
            ServiceFile serviceFile, String fileName,
            Map<OverrideableParameter, String> fxToolParameters)
            throws IOException;

    /**
     * Send TA file to the FxTool Channel
     * @param channel
     * @param executingService
     * @param protocol
     * @param serviceFile
     * @throws IOException
     */
    void sendTaFile(FxToolChannel channel,
            ExecutingServiceConfig executingService, FxToolProtocol protocol,
            ServiceFile serviceFile)
            throws IOException;

    /**
     * Sends multiple files to the trusted applet Used in the bootdelivery for example
     * This will work regardless of the protocol used.
     *
     * @param fxTool
     * @param fxToolProtocol
     * @param executingServiceConfig
     * @param taExists
     * @param androidKeys
     * @throws IOException
     */
    void sendTAFiles(FxToolChannel fxTool, FxToolProtocol fxToolProtocol,
            ExecutingServiceConfig executingServiceConfig, boolean taExists, AndroidFileKey... androidKeys) throws IOException;

    /**
     * Sign simlock content from fx tool through secs. Note: do not close channel
     *
     * @param fxTool
     * @param context
     *            the execution context
     * @param executingServiceConfig
     *            the executing service config
     * @param fxToolProtocol
     *            the fx tool protocol
     * @param identityId
     *            the identifaction id (eg a unique identifcation identity representation id)
     * @param unsignedData
     *            the unsigned data
     * @throws IOException
     *             if a ESS error occur
     * @throws SignSimlockException
     *             if the signing fails due to a ta unit error
     * @throws SECSAuthorizationException
     *             if different information about authorization
     *             didn`t match
     * @throws SECSTicketServerException
     *             if any occurred in the ticket server.
     */

    void signSimlock(FxToolChannel fxTool, ExecutingContext context,
            ExecutingServiceConfig executingServiceConfig,
            FxToolProtocol fxToolProtocol, String identityId,
            byte[] unsignedData) throws IOException, SignSimlockException,
            SECSAuthorizationException, SECSTicketServerException;

    /**
     * Use message manager and sign locationlock to obtain signed data. NOTE: not for use with FX.
     *
     * @param iface
     *            the device channel used toward device.
     * @param context
     *            the execution context
     * @param executingServiceConfig
     * @param protocol
     *            messaged manager protocol: Must not be null.
     * @param isVpp
     *            if vpp should be used to sign (otherwise use hpp).
     * @param identificationId
     *            for signing operation Must not be null.
     * @param unsignedData
     *            data to sign inside the Message Manager Must not be null.
     * @throws IOException
     *             when there is some ess error.
     * @throws SignRemoteLockException
     *             when signing fails.
     * @throws SECSAuthorizationException
     *             if different information about authorization
     *             didn`t match
     * @throws SECSTicketServerException
     *             if any occurred in the ticket server.
     */
    void signRemoteLock(GenericChannel iface,
            ExecutingContext context, ExecutingServiceConfig executingServiceConfig,
            TAFileSendingProtocol protocol, boolean isVpp, String identificationId, byte[] unsignedData)
            throws IOException, SignRemoteLockException, SECSAuthorizationException,
            SECSTicketServerException;

    /**
     * Gets the tags from the serviceFile
     * @param executingService
     * @param serviceFile
     * @param tags
     *            tags to search for
     * @return returns values found
     * @throws java.io.IOException
     *             if could not get read ServiceFile
     * @throws org.xml.sax.SAXException
     * @throws javax.xml.parsers.ParserConfigurationException
     */
    List<String> getTagValues(
            ExecutingServiceConfig executingService,
            ServiceFile serviceFile, String[] tags)
            throws IOException, SAXException, ParserConfigurationException;

    /**
     * Gets the nameValue pairs from a multi select serviceFile
     * @param executingService
     * @param serviceFile
     * @return returns values found
     * @throws java.io.IOException
     *             if could not get read ServiceFile
     * @throws org.xml.sax.SAXException
     * @throws javax.xml.parsers.ParserConfigurationException
     */
    Map<String, String> getMultiSelectValues(
            ExecutingServiceConfig executingService, ServiceFile serviceFile) throws IOException,
            SAXException, ParserConfigurationException;

    /**
     * Gets the status according to the boolean that was passed in.
     *
     * @param processedSuccesfully
     *            <code>true</code> if the service was successful. Otherwise its false.
     * @return the most suitable result.
     */
    public ServiceResult getCustomizeResult(boolean processedSuccesfully);

    /**
     * How to synch the device
     * @param fxToolChannel
     * @param fxToolProtocol
     * @throws IOException
     */
    void synch(FxToolChannel fxToolChannel, FxToolProtocol fxToolProtocol) throws IOException;

    /**
     * How to shutdown device
     * @param channel
     * @param protocol
     * @throws IOException
     */
    void shutdown(FxToolChannel channel, FxToolProtocol protocol)
            throws IOException;

    /**
     * Sets the configurations for FXtool use in loader log getting.
     * @param executingServiceConfig
     *            the service config to get parameters from.
     * @param channel
     *            the channel to use.
     */
    void setLoaderLogs(ExecutingServiceConfig executingServiceConfig,
            FxToolChannel channel);

    /**
     * Used when performing CAID service, changing the current active partition.
     *
     * @param fxToolChannel
     * @param fxToolProtocol
     * @param partition
     *            , partitions.
     * @throws IOException
     */
    void setActivePartion(FxToolChannel fxToolChannel, FxToolProtocol fxToolProtocol,
            String partition) throws IOException;

    /**
     * Resets factory reset protection. Leading to factory reset protection will not be triggered on the next factory reset.
     *
     * @param channel
     * @param protocol
     * @param partitionName
     * @throws IOException
     * @throws SECSAuthorizationException
     * @throws SECSTicketServerException
     * @throws SakeException
     */
    public void resetFactoryResetProtection(FxToolChannel channel, FxToolProtocol protocol,
            final String partitionName) throws IOException, SECSAuthorizationException,
            SECSTicketServerException, SakeException;

    /**
     * Resets only if multilock has been enabled.
     *
     * @param channel ServiceLogic gets the channel from either IdManager or ApplicationHandler. NOT OPEN
     * @param protocol
     * @param puk
     * @throws IOException
     * @throws com.velnenor.cs.ma3.secs.SECSAuthorizationException
     * @throws com.velnenor.cs.ma3.secs.SECSTicketServerException
     */
    public void multiLockReset(FxToolChannel channel,
            FxToolProtocol protocol, final String puk)
            throws IOException, SECSAuthorizationException, SECSTicketServerException, SakeException;


}
