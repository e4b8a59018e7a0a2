package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.device.io.generic.protocol.authenticate.SakeAuthenticatingProtocol;
import com.velnenor.cs.device.io.generic.protocol.filesystem.Partition;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSendingProtocol;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

/**
 * The FxToolProtocol.
 */
public interface FxToolProtocol extends TAFileSendingProtocol, SakeAuthenticatingProtocol {

    /**
     * Sends the whole FXP File to the device.
     *
     * @param pChannel               The device channel.
     * @param pFileInputStream       The FXP File
     * @param pTAFileParser          TA File Parser
     * @param pModifyTAFileHandler   Handler to modify TA file, can be null.
     * @param pPartitionNames        the partitions on the device
     * @param pIgnoreVerify          alternate to do ignore verification or not.
     * @param pModifyRollbackCounter alternate to modify rollback counter or not.
     * @param pFilterFileNames       list of fxp file names to filter with.
     * @param pFileToPartitionMapper which maps the filename to the partition name.
     * @param pOverrideableParameters specifies the priority parameters that are used when getting values
     * @param pVirtualPartitions specifies a list of virtual partitions to send files to
     * @return parsed file.
     * @throws IOException
     */
    List<FileSendResult> sendZipFile(FxToolChannel pChannel,
                                     java.io.InputStream pFileInputStream,
                                     TAFileParser pTAFileParser,
                                     ModifyTAUnit pModifyTAFileHandler,
                                     List<String> pPartitionNames,
                                     boolean pIgnoreVerify,
                                     boolean pModifyRollbackCounter,
                                     List<String> pFilterFileNames,
                                     FileToPartitionMapper pFileToPartitionMapper,
                                     Map<OverrideableParameter, String> pOverrideableParameters,
                                     VirtualPartitions pVirtualPartitions) throws IOException;

    /**
     * Sends the whole FXP File to the device.
     *
     * @param pChannel               the device channel.
     * @param pZipFile               the zip file to send.
     * @param pProgressReporting     progress reporting.
     * @param pTAFileParser          TA File Parser
     * @param pModifyTAFileHandler   Handler to modify TA file, can be null.
     * @param pPartitionNames        the partitions on the device
     * @param pIgnoreVerify          alternate to do ignore verification or not.
     * @param pFilterFileNames       list of fxp file names to filter with.
     * @param pFileToPartitionMapper which maps the filename to the partition name.
     * @param pOverrideableParameters specifies the priority parameters that are used when getting values
     * @param pVirtualPartitions specifies a list of virtual partitions to send files to
     * @return parsed file.
     * @throws IOException
     */
    List<FileSendResult> sendZipFile(FxToolChannel pChannel,
                                     ZipFile pZipFile,
                                     ZipFileProgressReporting pProgressReporting,
                                     TAFileParser pTAFileParser,
                                     ModifyTAUnit pModifyTAFileHandler,
                                     List<String> pPartitionNames,
                                     boolean pIgnoreVerify,
                                     List<String> pFilterFileNames,
                                     FileToPartitionMapper pFileToPartitionMapper,
                                     Map<OverrideableParameter, String> pOverrideableParameters,
                                     VirtualPartitions pVirtualPartitions) throws IOException;

    /**
     * Sends the whole sin file to the device.
     *
     * @param pChannel               The device channel.
     * @param pFileInputStream       The SIN File
     * @param pFileParser            TA File Parser
     * @param pModifyTAUnit          Handler to modify TA file, can be null.
     * @param pPartitionNames        the partitions on the device
     * @param pExcludeFileNames      list of sin file names to filter with.
     * @param pFileToPartitionMapper which maps the filename to the partition name.
     * @param pOverrideableParameters specifies the priority parameters that are used when getting values
     * @param pVirtualPartitions specifies a list of virtual partitions to send files to
     * @return parsed file.
     * @throws IOException
     */
    List<FileSendResult> sendFilesInZipFile(
            FxToolChannel pChannel,
            InputStream pFileInputStream,
            TAFileParser pFileParser,
            ModifyTAUnit pModifyTAUnit,
            List<String> pPartitionNames,
            List<String> pExcludeFileNames,
            FileToPartitionMapper pFileToPartitionMapper,
            Map<OverrideableParameter, String> pOverrideableParameters,
            VirtualPartitions pVirtualPartitions) throws IOException;

    /**
     * Sends a specific fpx file to a the device.
     *
     * @param pChannel               the device channel.
     * @param pZipFile               the zip file.
     * @param pProgressReporting     the progress reporting while sending the file.
     * @param pFileParser            TA File Parser
     * @param pModifyTAFileHandler   Handler to modify TA file, can be null.
     * @param pFileNameToFind        the name of the file to find.
     * @param pPartitionNames        the partitions on the device
     * @param pFileToPartitionMapper which maps the filename to the partition name.
     * @param pOverrideableParameters specifies the priority parameters that are used when getting values
     * @param pVirtualPartitions specifies a list of virtual partitions to send files to
     * @return The parsed file.
     * @throws IOException
     */
    Optional<FileSendResult> sendFileInZipFile(FxToolChannel pChannel,
                                               ZipFile pZipFile,
                                               ZipFileProgressReporting pProgressReporting,
                                               TAFileParser pFileParser,
                                               ModifyTAUnit pModifyTAFileHandler,
                                               String pFileNameToFind,
                                               List<String> pPartitionNames,
                                               FileToPartitionMapper pFileToPartitionMapper,
                                               Map<OverrideableParameter, String> pOverrideableParameters,
                                               VirtualPartitions pVirtualPartitions) throws IOException;

    /**
     * Sends the whole sin file to the device.
     *
     * @param pChannel               the device channel.
     * @param pZipFile               the zip file to send.
     * @param pProgressReporting     progress reporting.
     * @param pTAFileParser          TA File Parser
     * @param pModifyTAFileHandler   Handler to modify TA file, can be null.
     * @param pPartitionNames        the partitions on the device
     * @param pExcludeFileNames      list of sin file names to filter with.
     * @param pFileToPartitionMapper which maps the filename to the partition name.
     * @param pOverrideableParameters specifies the priority parameters that are used when getting values
     * @param pVirtualPartitions specifies a list of virtual partitions to send files to
     * @return The parsed file.
     * @throws IOException
     */
    List<FileSendResult> sendFilesInZipFile(FxToolChannel pChannel,
                                            ZipFile pZipFile,
                                            ZipFileProgressReporting pProgressReporting,
                                            TAFileParser pTAFileParser,
                                            ModifyTAUnit pModifyTAFileHandler,
                                            List<String> pPartitionNames,
                                            List<String> pExcludeFileNames,
                                            FileToPartitionMapper pFileToPartitionMapper,
                                            Map<OverrideableParameter, String> pOverrideableParameters,
                                            VirtualPartitions pVirtualPartitions) throws IOException;

    /**
     * Get the battery level.
     *
     * @param pChannel  the fxtool channel.
     * @param pUseCache Return the cached value if available.
     * @return the battery level.
     * @throws IOException
     */
    String getBatteryLevel(FxToolChannel pChannel, boolean pUseCache) throws IOException;

    /**
     * Get system info in byte array form
     *
     * @param pChannel the fxtool channel
     * @return the system info data in byte array form.
     * @throws IOException
     */
    byte[] getSystemInfoBytes(FxToolChannel pChannel) throws IOException;

    /**
     * Get system info String
     *
     * @param pChannel  the fxtool channel
     * @param pUseCache is cache to be used
     * @return the system info string
     * @throws IOException
     */
    String getSystemInfo(FxToolChannel pChannel, boolean pUseCache) throws IOException;

    /**
     * Get boot info String
     *
     * @param pChannel the fxtool channel
     * @return the boot info string
     * @throws IOException
     */
    String getBootInfo(FxToolChannel pChannel) throws IOException;

    /**
     * Send a synchronization command to the device, to check if cable level cnx is still alive
     *
     * @param pChannel the fxtool channel
     * @throws IOException
     */
    void synch(FxToolChannel pChannel) throws IOException;

    /**
     * Shut down the device
     *
     * @param pChannel   the fxtool channel
     * @param pBehaviour shutdown behaviour
     * @throws IOException
     */
    void shutdown(FxToolChannel pChannel, int pBehaviour) throws IOException;

    /**
     * Fetches the PhoneId of the device.
     *
     * @param pChannel the fxtool channel
     * @return the PhoneId of the Device.
     * @throws IOException
     */
    Optional<String> getPhoneId(FxToolChannel pChannel) throws IOException;

    /**
     * Return the bootloader version
     *
     * @param pChannel the fxtool channel
     * @return the BootloaderVersion
     * @throws IOException
     */
    Optional<String> getBootLoaderVersion(FxToolChannel pChannel) throws IOException;

    /**
     * Returns the partition matching pPartitionTypeId and pPartitionName.
     *
     * @param pChannel         the fxtool channel
     * @param pPartitionName   The partition name to find.
     * @param pPartitionTypeId The partition type of the partition to find.
     * @return The partition
     * @throws IOException
     */
    Partition getPartition(FxToolChannel pChannel, String pPartitionName, int pPartitionTypeId) throws IOException;

    /**
     * Get the device rooting status.
     *
     * @param pChannel the fxtool channel
     * @return the rooting status of the current device.
     * @throws IOException
     */
    Optional<FxToolSession.RootingStatus> getRootingStatus(FxToolChannel pChannel) throws IOException;

    /**
     * Get the security state.
     *
     * @param pChannel the fxtool channel
     * @return the security state.
     * @throws IOException
     */
    Optional<String> getSecurityState(FxToolChannel pChannel) throws IOException;

    /**
     * get the default security state.
     *
     * @param pChannel the fxtool channel
     * @return the default security state.
     * @throws IOException
     */
    Optional<String> getDefaultSecurity(FxToolChannel pChannel) throws IOException;

    /**
     * Return if device state is factory fresh.
     *
     * @param pChannel the fxtool channel
     * @return true if factory fresh, false if not.
     * @throws IOException
     */
    boolean isFactoryFresh(FxToolChannel pChannel) throws IOException;

    /**
     * Return is sim locked.
     *
     * @param pChannel the fxtool channel
     * @return true if locked, false if unknown or false.
     * @throws IOException
     */
    boolean isSIMLocked(FxToolChannel pChannel) throws IOException;

    /**
     * Return if the phone is activated.
     *
     * @param pChannel the fxtool channel
     * @return true if activated, false if unsure or false.
     * @throws IOException
     */
    boolean isActivated(FxToolChannel pChannel) throws IOException;

    /**
     * Get the loader version of the current device.
     *
     * @param pChannel the fxtool channel
     * @return the loader version of the loader.
     * @throws IOException
     */
    Optional<String> getLoaderVersion(FxToolChannel pChannel) throws IOException;

    /**
     * Sends a sin file to the given paritition, Note this method does NOT have progress callbacks!
     *
     * @param pChannel               the device channel.
     * @param pSinFile               the sin file to send.
     * @param pIgnoreVerify          alternate to do ignore verification or not.
     * @param pPartitionNames        the partitions on the device
     * @param pFileToPartitionMapper which maps the filename to the partition name.
     * @param pOverrideableParameters specifies the priority parameters that are used when getting values
     * @param pVirtualPartitions specifies a list of virtual partitions to send files to
     * @throws IOException
     */
    void sendSinFileNoProgressHandling(FxToolChannel pChannel,
                                       File pSinFile,
                                       boolean pIgnoreVerify,
                                       List<String> pPartitionNames,
                                       FileToPartitionMapper pFileToPartitionMapper,
                                       Map<OverrideableParameter, String> pOverrideableParameters,
                                       VirtualPartitions pVirtualPartitions)
            throws IOException;

    /**
     * Sends a sin file representing one partition to the device.
     *
     * @param pChannel               the device channel
     * @param pStream                the inputstream of the sin file.
     * @param pPartitionName         The partition to send the file to.
     * @param pSize                  the size of the sin file.
     * @param pPartitionNames        partition names to use if consulting SystemInfo if/when needed
     * @param pFileToPartitionMapper which maps the filename to the partition name.
     * @param pOverrideableParameters specifies the priority parameters that are used when getting values
     * @param pVirtualPartitions specifies a list of virtual partitions to send files to
     * @return parsed result
     * @throws IOException if something went wrong reading or sending.
     */
    List<FileSendResult> sendPartitionSinFileNoProgressHandling(FxToolChannel pChannel,
                                                                InputStream pStream,
                                                                String pPartitionName,
                                                                long pSize,
                                                                List<String> pPartitionNames,
                                                                FileToPartitionMapper pFileToPartitionMapper,
                                                                Map<OverrideableParameter, String> pOverrideableParameters,
                                                                VirtualPartitions pVirtualPartitions)
            throws IOException;

    /**
     * Set a specific partition to the specified active slot for e.g partID4 (FOTA Partition)
     * to switch between active slot (xa or xb)
     *
     * @param pChannel the fxtool channel
     * @param pActiveSlot Slot to set the partition to
     * @throws IOException if something went wrong or timed out
     */
    void setActivePartition(FxToolChannel pChannel, String pActiveSlot) throws IOException;

    /**
     * Get partition data
     *
     * @param pChannel the fxtool channel.
     * @return the partition information if exist.
     * @throws IOException
     */
    List<String> getPartitionInfoData(FxToolChannel pChannel) throws IOException;

    /**
     * Return a list of the rollback counters.
     *
     * @param pChannel the fxtool channel.
     * @return the rollback counters.
     * @throws IOException
     */
    List<String> getRollbackCounters(FxToolChannel pChannel) throws IOException;

    /**
     * Return if has ever been unlocked
     *
     * @param pChannel the fxtool channel.
     * @return the has ever been unlocked value.
     * @throws IOException
     */
     String getHasEverBeenUnlocked(FxToolChannel pChannel) throws IOException;

    /**
     * Read all TA data from the device into a byte array.
     *
     * @param pChannel           channel belonging to the device
     * @return the TA data
     * @throws IOException if something went wrong.
     */
    byte[] readAllTA(GenericChannel pChannel) throws IOException;
}
