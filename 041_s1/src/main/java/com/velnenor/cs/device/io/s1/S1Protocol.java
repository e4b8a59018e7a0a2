package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.device.io.generic.protocol.authenticate.SakeAuthenticatingProtocol;
import com.velnenor.cs.device.io.generic.protocol.filesystem.PartitionEntry;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSendingProtocol;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Operations on an S1 device over a GenericChannel; every call that talks to the device takes the
 * channel and may throw IOException.
 */
public interface S1Protocol extends SakeAuthenticatingProtocol, TAFileSendingProtocol {
    void sendLoader(GenericChannel pChannel, InputStream pInput) throws IOException;

    void sendSinFile(GenericChannel pChannel, InputStream pInput) throws IOException;

     /**
     * Send all sin files in a ZipFile. Expects all sin files to be the first files in the zip.
     * 
     * @param pChannel
     *            The GenericChannel to execute the sending on.
     * @param pInput
     *            The io stream of the file.
     * @param pTAFileParser
     *            The parser
     * @param pModifyTAUnit
     *            The modifier(s) to modify the loaded TA units
     * @param pFilesToExclude
     *            The names of the files in the zip that should not be sent.
     * @return FileSendResult {@link com.velnenor.cs.device.io.generic.servicelogic.FileSendResult}
     * @throws IOException
     */
    List<FileSendResult> sendZipFile(
            GenericChannel pChannel,
            InputStream pInput,
            TAFileParser pTAFileParser,
            ModifyTAUnit pModifyTAUnit,
            List<String> pFilesToExclude)
            throws IOException;

      /**
     * Send all sin files in a ZipFile. Expects all sin files to be the first files in the zip.
     * Status update will be reported through the provided ZipFileProgressReporting object.
     *
     * @param pChannel
     *            The GenericChannel to execute the sending on.
     * @param pZipFile
     *            The file to take archive data from
     * @param pProgressReporting
     *            Status reporting object that will receive callbacks during sending
     * @param pTAFileParser
     *            The parser
     * @param pModifyTAUnit
     *            The modifier(s) to modify the loaded TA units
     * @param pFilesToExclude
     *            The names of the files in the zip that should not be sent.
     * @return FileSendResult {@link com.velnenor.cs.device.io.generic.servicelogic.FileSendResult}
     *
     */
    List<FileSendResult> sendZipFile(
            GenericChannel pChannel,
            ZipFile pZipFile,
            ZipFileProgressReporting pProgressReporting,
            TAFileParser pTAFileParser,
            ModifyTAUnit pModifyTAUnit,
            List<String> pFilesToExclude)
            throws IOException;

    /**
     * Send all files in a ZipFile
     * 
     * @param pChannel
     *            The GenericChannel to execute the sending on.
     * @param pInput
     *            The io stream of the file.
     * @param pTAFileParser
     *            The parser
     * @param pModifyTAUnit
     *            The modifier(s) to modify the loaded TA units
     * @param pFilesToSend
     *            The names of the files in the zip that should be sent.
     * @return FileSendResult {@link com.velnenor.cs.device.io.generic.servicelogic.FileSendResult}
     * @throws IOException
     */
    List<FileSendResult> sendFilesInZipFile(
            GenericChannel pChannel,
            InputStream pInput,
            TAFileParser pTAFileParser,
            ModifyTAUnit pModifyTAUnit,
            List<String> pFilesToSend)
            throws IOException;

    /**
     * Sends single file from ZipFile that corresponds to a certain version. Expected that version is present in hashes to ignore set.
     *
     * @param pChannel
     * @param pInput
     * @param pTAFileParser
     * @param pModifyTAUnit
     * @param pFileToSend
     * @return FileSendResult {@link com.velnenor.cs.device.io.generic.servicelogic.FileSendResult}
     * @throws IOException
     */
    @Deprecated
    Optional<FileSendResult> sendFileInZipFile(
            GenericChannel pChannel,
            InputStream pInput,
            TAFileParser pTAFileParser,
            ModifyTAUnit pModifyTAUnit,
            String pFileToSend)
            throws IOException;

    /**
     * Sends single file from ZipFile that corresponds to a certain version. Expected that version is present in hashes to ignore set.
     * Status update will be reported through the provided ZipFileProgressReporting object.
     *
     * @param pChannel
     * @param pZipFile
     * @param pProgressReporting
     * @param pTAFileParser
     * @param pModifyTAUnit
     * @param pFileToSend
     * @return FileSendResult {@link com.velnenor.cs.device.io.generic.servicelogic.FileSendResult}
     * @throws IOException
     */
    Optional<FileSendResult> sendFileInZipFile(
            GenericChannel pChannel,
            ZipFile pZipFile,
            ZipFileProgressReporting pProgressReporting,
            TAFileParser pTAFileParser,
            ModifyTAUnit pModifyTAUnit,
            String pFileToSend)
            throws IOException;

    /**
     * Sends files in ZipFile that correspond to any of the versions. Used to send all the Sins in the same zipFile.
     *
     * @param pChannel
     * @param pZipFile
     * @param pProgressReporting
     * @param pTAFileParser
     * @param pModifyTAUnit
     * @param pFilesToSend The names of the files in the zip that should be sent
     * @return FileSendResult {@link com.velnenor.cs.device.io.generic.servicelogic.FileSendResult}
     * @throws IOException
     */
    List<FileSendResult> sendFilesInZipFile(
            GenericChannel pChannel,
            ZipFile pZipFile,
            ZipFileProgressReporting pProgressReporting,
            TAFileParser pTAFileParser,
            ModifyTAUnit pModifyTAUnit,
            List<String> pFilesToSend)
            throws IOException;

    /**
     * Each getter below returns one field of the device version response.
     */
    String getEromAid(GenericChannel pChannel) throws IOException;

    String getLoaderAid(GenericChannel pChannel) throws IOException;

    String getSoftwareAid(GenericChannel pChannel) throws IOException;

    String getCustomizationAid(GenericChannel pChannel) throws IOException;

    String getProtocolVersion(GenericChannel pChannel) throws IOException;

    String getSinVersion(GenericChannel pChannel) throws IOException;

    String getAuthMethods(GenericChannel pChannel) throws IOException;

    String getPublicKeyHash(GenericChannel pChannel) throws IOException;

    String getDevID(GenericChannel pChannel) throws IOException;

    String getManID(GenericChannel pChannel) throws IOException;

    String getType(GenericChannel pChannel) throws IOException;

    String getMemoryDeviceInfo(GenericChannel pChannel) throws IOException;

    /**
     * Get the response of the Version Command. The response bytes are cached,
     * so no more commands will be sent to the phone.
     *
     * @param pChannel Current channel.
     * @return The response bytes.
     * @throws IOException If version fails.
     */
    byte[] getCachedVersionResponseBytes(GenericChannel pChannel) throws IOException;

    /**
     * Tag view of the cached Version response, so it does not send a new command either.
     */
    Properties getCachedVersionResponseTags(GenericChannel pChannel) throws IOException;

    /**
     * Get the response of the Version Command. Response is not cached, so commands will
     * be sent to the phone.
     *
     * @param pChannel Current channel.
     * @return The response bytes.
     * @throws IOException If version fails.
     */
    byte[] getFreshVersionResponseBytes(GenericChannel pChannel) throws IOException;

    /**
     * Changes the link speed; later commands on this channel must use the new rate.
     */
    void setBauderate(GenericChannel pChannel, int pBauderate) throws IOException;

    void restart(GenericChannel pChannel) throws IOException;

    void shutdown(GenericChannel pChannel) throws IOException;

    /**
     * Kept for older devices; prefer shutdown.
     */
    @Deprecated
    void legacyShutdown(GenericChannel pChannel) throws IOException;

    List<TAUnit> readAllTA(GenericChannel pGenericChannel) throws IOException;

    void setLoaderConfiguration(GenericChannel pGenericChannel, byte[] pLoaderConfigVersion, byte[] pLoaderConfigurationData) throws IOException;

    String getDeviceId(GenericChannel pGenericChannel) throws IOException;

    String getLoaderVersion(GenericChannel pGenericChannel) throws IOException;

    String getEromVersion(GenericChannel pGenericChannel) throws IOException;

    /**
     * Get the partitionlist and convert it to a simple partition table
     * @param pChannel
     * @param pMID
     * @return the partition entries
     * @throws IOException
     */
    PartitionEntry[] getPartitionList(GenericChannel pChannel, int pMID) throws IOException;

    /**
     * Get the version for the current partitionlist
     * @param pChannel
     * @return the partitionlist version
     * @throws IOException
     */
    int getPartitionListVersion(GenericChannel pChannel) throws IOException;

    /**
     * The variants below differ only in which of access type and extra info the caller supplies.
     */
    void readMemoryImage(GenericChannel pGenericChannel, long pStartByte, long pByteCount, int pAccessType,
                         long pExtraInfo, OutputStream pOutputStream) throws IOException;

    void readMemoryImage(GenericChannel pChannel, long pStartAdress, long pByteCount, int pAccessType,
                         OutputStream pOutputStream) throws IOException;

    void readMemoryImage(GenericChannel pChannel, long pStartAdress, long pByteCount, OutputStream pOutputStream) throws IOException;

    byte[] bindToHardware(GenericChannel pGenericChannel, byte[] pCertificateData) throws IOException;

    String getEROMRootCertName(GenericChannel pGenericChannel) throws IOException;

    String getHWConfRootCert(GenericChannel pGenericChannel) throws IOException;

    String getSIMlockRootCertName(GenericChannel pGenericChannel) throws IOException;

    String getLoaderRootCertName(GenericChannel pGenericChannel) throws IOException;

    String getSWRootCertName(GenericChannel pGenericChannel) throws IOException;

    String getCUSTRootCertName(GenericChannel pGenericChannel) throws IOException;

    String getProductId(GenericChannel pGenericChannel) throws IOException;

    String getRootingStatus(GenericChannel pGenericChannel) throws IOException;

    String getRemoteLockStatus(GenericChannel pGenericChannel) throws IOException;

    String getHardwareRevisionNumber(GenericChannel pGenericChannel) throws IOException;

    String getHWConfInfo(GenericChannel pGenericChannel) throws IOException;

    String getIDCode1(GenericChannel pGenericChannel) throws IOException;

    String getOTPData1(GenericChannel pGenericChannel) throws IOException;

    Optional<String> getSECState(GenericChannel pChannel) throws IOException;

    String getXCSKeyStore(GenericChannel pChannel) throws IOException;

    boolean isFactoryFresh(GenericChannel pChannel) throws IOException;

    boolean isSIMLocked(GenericChannel pChannel) throws IOException;

    boolean isLoaderBundled(GenericChannel pChannel) throws IOException;

    boolean isActivated(GenericChannel pChannel) throws IOException;

    /**
     * Legacy counterparts of the status checks above, for devices that answer the older way.
     */
    boolean legacyIsFactoryFresh(GenericChannel pChannel) throws IOException;

    boolean legacyIsSIMLocked(GenericChannel pChannel) throws IOException;

    boolean legacyIsActivated(GenericChannel pChannel) throws IOException;

    void verifySakeDeviceCert(final byte[] deviceCert, final GenericChannel pChannel) throws IOException;

    // returns challenge
    byte[] getSakeHello(final GenericChannel pChannel) throws IOException;

    /**
     * Must be paired with closeTa, which returns an int status.
     */
    void openTa(GenericChannel pChannel, int pPartition) throws IOException;

    int closeTa(GenericChannel pChannel) throws IOException;

    /**
     * Chooses whether command header and payload are sent as separate transfers.
     */
    void setSeparateHeaderAndPayload(boolean pUseSeparate);

    /**
     * Sets CRC handling from what the device reports, unlike the overload below that takes an
     * explicit tag.
     */
    void setCRCCalculation(GenericChannel pChannel) throws IOException;

    /**
     * Takes the tag directly and declares no IOException, so this overload needs no exchange with
     * the device.
     */
    void setCRCCalculation(GenericChannel pChannel,IgnoreCRCTag pTag);

    /**
     * Returns the tag set by the setCRCCalculation calls above.
     */
    IgnoreCRCTag getCRCTag();

    /**
     * Turns suppression of warnings from this protocol on or off.
     */
    void suppressWarnings(boolean pSuppress);

}
