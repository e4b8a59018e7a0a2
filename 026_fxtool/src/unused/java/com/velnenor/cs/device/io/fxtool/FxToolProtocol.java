package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.device.io.generic.protocol.authenticate.SakeAuthenticatingProtocol;
import com.velnenor.cs.device.io.generic.protocol.filesystem.Partition;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSendingProtocol;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

/**
 * The FxToolProtocol interface declares method(s) that provides functionality towards android OS device in addition to
 * what is provided by the GenericProtocolHandler. It provides the high level logic and execution rules of the FxTool
 * protocol.
 */
public interface FxToolProtocol extends TAFileSendingProtocol, SakeAuthenticatingProtocol {


    /**
     * Sends a zip file on FxToolChannel.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @param aZipFileStream The file stream to send to open device channel
     * @param taFileParser The TA parser.
     * @param modifyTAUnit The TA modifier
     * @param ignoredFiles The files which will be ignored during process.
     * @param forceChecksum If true, partitions will be verified(CS) after writing.
     * @param doReset If true, device will reset after writing is complete.
     * @param fileNameFilter The files to send
     * @param fileToPartitionMapper The mapper for file names to partitions and lun
     * @return the list of send results.
     */
    public List<FileSendResult> sendZipFile(FxToolChannel genericChannel,
            InputStream aZipFileStream,
            TAFileParser taFileParser,
            ModifyTAUnit modifyTAUnit,
            List<String> ignoredFiles,
            boolean forceChecksum,
            boolean doReset,
            List<String> fileNameFilter,
            FileToPartitionMapper fileToPartitionMapper,
            Map<OverrideableParameter, String> overrideTaData) throws IOException;

    /**
     * Sends a zip file.
     *
     * @param aZipFile the zip file
     * @param genericChannel The channel used for fx tool communication.
     * @param aZipFileProgressReporting the progress reporter
     * @param taFileParser The TA parser.
     * @param ignoredFiles The files which will be ignored during process.
     * @param forceChecksum If true, partitions will be verified(CS) after writing.
     * @param fileNameFilter The files to send
     * @param fileToPartitionMapper The file to partition mapper
     * @return the send results
     */
    public List<FileSendResult> sendZipFile(FxToolChannel genericChannel,
            ZipFile aZipFile,
            ZipFileProgressReporting aZipFileProgressReporting,
            TAFileParser taFileParser,
            ModifyTAUnit modifyTAUnit,
            List<String> ignoredFiles,
            boolean forceChecksum,
            List<String> fileNameFilter,
            FileToPartitionMapper fileToPartitionMapper,
            Map<OverrideableParameter, String> overrideTaData) throws IOException;

    /**
     * Sends files in a zip file.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @param zipStream The file stream to send to open device channel
     * @param taFileParser The TA parser.
     * @param modifyUnit
     * @param fileNames
     * @param ignoredFiles
     * @param fileToPartitionMapper
     * @return the list of send results.
     */
    public List<FileSendResult> sendFilesInZipFile(FxToolChannel genericChannel,
            InputStream zipStream,
            TAFileParser taFileParser,
            ModifyTAUnit modifyUnit,
            List<String> fileNames,
            List<String> ignoredFiles,
            FileToPartitionMapper fileToPartitionMapper,
            Map<OverrideableParameter, String> overrideTaData) throws IOException;

    /**
     * Sends a file in a zip file on FxToolChannel.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @param zipFile The File stream to send to open device channel
     * @param aZipFileProgressReporting the progress reporter
     * @param taFileParser The TA parser.
     * @param modifyUnit
     * @param fileName
     * @param ignoredFiles
     * @param fileToPartitionMapper
     * @return the Optional of send results. Optional.empty if not selected
     */
    public Optional<FileSendResult> sendFileInZipFile(FxToolChannel genericChannel,
            ZipFile zipFile,
            ZipFileProgressReporting aZipFileProgressReporting,
            TAFileParser taFileParser,
            ModifyTAUnit modifyUnit,
            String fileName,
            List<String> ignoredFiles,
            FileToPartitionMapper fileToPartitionMapper,
            Map<OverrideableParameter, String> overrideTaData) throws IOException;

    /**
     * Sends files in a zip file.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @param zipFile The zip file to send to open device channel
     * @param aZipFileProgressReporting the progress reporter
     * @param taFileParser The TA parser.
     * @param modifyUnit
     * @param fileNames
     * @param ignoredFiles
     * @param fileToPartitionMapper
     * @return the list of send results.
     */
    public List<FileSendResult> sendFilesInZipFile(FxToolChannel genericChannel,
            ZipFile zipFile,
            ZipFileProgressReporting aZipFileProgressReporting,
            TAFileParser taFileParser,
            ModifyTAUnit modifyUnit,
            List<String> fileNames,
            List<String> ignoredFiles,
            FileToPartitionMapper fileToPartitionMapper,
            Map<OverrideableParameter, String> overrideTaData) throws IOException;

    /**
     * Gets the memory device information for the connected device
     *
     * @param genericChannel
     * @return device info or null
     * @throws IOException if unable to perform operation
     */
    public String getMemoryDeviceInfo(FxToolChannel genericChannel) throws IOException;

    /**
     * Get the battery level.
     *
     * @param genericChannel the command channel used for fx tool communication
     * @param canBeCached Is the value to be cached or not.
     * @return the battery level;
     * @throws IOException if unable to perform operation
     */
    public String getBatteryLevel(FxToolChannel genericChannel, boolean canBeCached) throws IOException;

    /**
     * Get system info in bytes
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return the system info in byte array
     * @throws IOException if unable to perform operation
     */
    public byte[] getSystemInfoBytes(FxToolChannel genericChannel) throws IOException;

    /**
     * Get the System Info from phone
     *
     * @param genericChannel the command channel used for fx tool communication
     * @param canBeCached indicating if cached results can be used.
     * @return the system info in text
     * @throws IOException if unable to perform operation
     */
    public String getSystemInfo(FxToolChannel genericChannel, boolean canBeCached) throws IOException;

    /**
     * Get the boot info from phone
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return the boot info text
     * @throws IOException if unable to perform operation
     */
    public String getBootInfo(FxToolChannel genericChannel) throws IOException;

    /**
     * Request a device time synch
     *
     * @param genericChannel the command channel used for fx tool communication
     * @throws IOException if unable to perform operation
     */
    public void synch(FxToolChannel genericChannel) throws IOException;

    /**
     * Shutdown the device from software.
     *
     * @param genericChannel the command channel used for fx tool communication
     * @param mode The mode to use when shutting down.
     * @throws IOException if unable to perform operation
     */
    public void shutdown(FxToolChannel genericChannel, int mode) throws IOException;

    /**
     * Get the phone id
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return The phone id
     * @throws IOException if unable to perform operation
     */
    public Optional<String> getPhoneId(FxToolChannel genericChannel) throws IOException;

    /**
     * Get the boot loader version
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return The bootloader version
     * @throws IOException if unable to perform operation
     */
    public Optional<String> getBootLoaderVersion(FxToolChannel genericChannel) throws IOException;

    /**
     * Gets the partition block on device.
     *
     * @param genericChannel the command channel used for fx tool communication
     * @param partitionName The partition to get information from.
     * @param lun the lun to scan through
     * @return the partition information
     * @throws IOException if unable to perform operation
     */
    public Partition getPartition(FxToolChannel genericChannel, String partitionName, int lun) throws IOException;

    /**
     * Get the rooting status of the phone.
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return The rooting status as a string
     * @throws IOException if unable to perform operation
     */
    public Optional<String> getRootingStatus(FxToolChannel genericChannel) throws IOException;

    /**
     * Get the security state of the phone
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return The security state as a string
     * @throws IOException if unable to perform operation
     */
    public Optional<String> getSecurityState(FxToolChannel genericChannel) throws IOException;

    /**
     * Get the default security state of the phone
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return The default security state as a string
     * @throws IOException if unable to perform operation
     */
    public Optional<String> getDefaultSecurity(FxToolChannel genericChannel) throws IOException;

    /**
     * Get if a device is factory fresh or not
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return true if factory fresh
     * @throws IOException if unable to perform operation
     */
    public boolean isFactoryFresh(FxToolChannel genericChannel) throws IOException;

    /**
     * Get if a device has SimLock on it or not
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return true if SimLocked
     * @throws IOException if unable to perform operation
     */
    public boolean isSIMLocked(FxToolChannel genericChannel) throws IOException;

    /**
     * Get if a device has accepted the EULA and is activated yet
     *
     * @param genericChannel the command channel used for fx tool communication
     * @return true if accepted EULA and activated
     * @throws IOException if unable to perform operation
     */
    public boolean isActivated(FxToolChannel genericChannel) throws IOException;

    /**
     * Gets the full version string of the loader.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @return The version string.
     * @throws IOException if unable to perform operation
     */
    public Optional<String> getLoaderVersion(FxToolChannel genericChannel) throws IOException;

    /**
     * Sends a SIN file without progress reporting, using the same ignore list, partition mapper
     * and TA override options as the zip-based send methods.
     */
    public void sendSinFileNoProgressHandling(
            FxToolChannel genericChannel,
            File sinFile,
            boolean forceChecksum,
            List<String> ignoredFiles,
            FileToPartitionMapper fileToPartitionMapper,
            Map<OverrideableParameter, String> overrideTaData)
                    throws IOException;

    /**
     * Sends a partition SIN file.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @param inpStr The SIN file.
     * @param partitionName The partition to use.
     * @param partitionSize The size of the partition.
     * @throws IOException if unable to access the SIN file.
     */
    public void sendPartitionSinFileNoProgressHandling(
            FxToolChannel genericChannel,
            InputStream inpStr,
            String partitionName,
            long partitionSize,
            List<String> ignoredFiles,
            FileToPartitionMapper fileToPartitionMapper,
            Map<OverrideableParameter, String> overrideTaData)
                    throws IOException;


    /**
     * Sets the active partition for SIN files.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @param partitionName The partition to use.
     * @throws IOException if unable to access the SIN file.
     */
    public void setActivePartition(FxToolChannel genericChannel, String partitionName) throws IOException;

    /**
     * Get info about the partitions on the current device.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @return The list of partition info strings.
     * @throws IOException if unable to perform operation
     */
    public List<String> getPartitionInfoData(FxToolChannel genericChannel) throws IOException;

    /**
     * Get the rollback values from the current device
     *
     * @param genericChannel The channel used for fx tool communication.
     * @return The RC
     * @throws IOException
     */
    public List<String> getRollbackCounters(FxToolChannel genericChannel) throws IOException;

    /**
     * Get whether the device has ever been unlocked.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @return LockCount
     * @throws IOException
     */
    public String getHasEverBeenUnlocked(FxToolChannel genericChannel) throws IOException;

    /**
     * Gets the size of an UFS partition by its logical unit number.
     *
     * @param genericChannel The channel used for fx tool communication.
     * @param logicalUnitNumber the LUN to which the partition/LUN belongs to
     * @return the size or null if did not find a partition/LUN for given LUN
     * @throws IOException
     */
    public String getLunSize(FxToolChannel genericChannel, String logicalUnitNumber) throws IOException;

}
