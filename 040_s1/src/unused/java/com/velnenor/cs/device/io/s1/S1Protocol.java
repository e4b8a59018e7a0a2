/*
 * Declares the operations a host runs against an S1 device through a GenericChannel: sending a
 * loader, SIN files and zip archives; reading identity, version, certificate and lock properties;
 * reading TA units, partitions and memory; Part96 and SAKE authentication steps; and restart and
 * shutdown. Most methods take the channel on each call and throw IOException. A few settings carry
 * over between calls: the CRC tag given to setCRCCalculation and returned by getCRCTag,
 * header/payload separation, and warning suppression. These are added to the inherited Part96,
 * SAKE and TA-file sending protocols.
 */
package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.device.io.generic.protocol.authenticate.Part96AuthenticatingProtocol;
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

public interface S1Protocol extends Part96AuthenticatingProtocol, SakeAuthenticatingProtocol, TAFileSendingProtocol {

    void sendLoader(GenericChannel channel, InputStream recoveryLoaderStream)
    throws IOException;

    void sendSinFile(GenericChannel channel, InputStream sinFileStream)
    throws IOException;

    /**
     * This is the stream form of zip sending; the overload below takes an opened ZipFile together
     * with a ZipFileProgressReporting instead. Both take a TAFileParser, a ModifyTAUnit and a list
     * of extensions (S1Constants defines ".sin" and ".ta"), and both return a list of
     * FileSendResult.
     */
    List<FileSendResult> sendZipFile(GenericChannel channel, InputStream inputStream, TAFileParser taParser, ModifyTAUnit modifyTAUnit,
            List<String> validExtensions)
                    throws IOException;

    List<FileSendResult> sendZipFile(GenericChannel channel, ZipFile zipFile, ZipFileProgressReporting progressReporting, TAFileParser taParser,
            ModifyTAUnit modifyTAUnit, List<String> validExtensions) throws IOException;

    /**
     * Uses the same stream and ZipFile split as sendZipFile; the ZipFile form is declared further
     * down.
     */
    List<FileSendResult> sendFilesInZipFile(GenericChannel channel, InputStream inputStream, TAFileParser taParser,
            ModifyTAUnit modifyTAUnit, List<String> validExtensions)
                    throws IOException;

    /**
     * Deprecated stream form; the ZipFile overload below has the same other parameters plus
     * progress reporting. Both take a single extension and return an Optional, so a call can end
     * with no FileSendResult.
     */
    @Deprecated
    Optional<FileSendResult> sendFileInZipFile(GenericChannel channel, InputStream inputStream, TAFileParser taParser,
            ModifyTAUnit modifyTAUnit, String validExtension)
                    throws IOException;

    Optional<FileSendResult> sendFileInZipFile(GenericChannel channel, ZipFile zipFile, ZipFileProgressReporting progressReporting,
            TAFileParser taParser,
            ModifyTAUnit modifyTAUnit, String validExtension) throws IOException;

    List<FileSendResult> sendFilesInZipFile(GenericChannel channel, ZipFile zipFile, ZipFileProgressReporting progressReporting,
            TAFileParser taParser,
            ModifyTAUnit modifyTAUnit, List<String> validExtensions) throws IOException;

    /**
     * From here to getMemoryDeviceInfo, each getter returns one device property as a String and
     * takes the channel to query.
     */
    String getEromAid(GenericChannel channel)
    throws IOException;

    String getLoaderAid(GenericChannel channel)
    throws IOException;

    String getSoftwareAid(GenericChannel channel)
        throws IOException;

    String getProtocolVersion(GenericChannel channel)
        throws IOException;

    String getSinVersion(GenericChannel channel)
            throws IOException;

    String getAuthMethods(GenericChannel channel)
        throws IOException;

    String getPublicKeyHash(GenericChannel channel)
            throws IOException;

    String getDevID(GenericChannel channel)
            throws IOException;

    String getManID(GenericChannel channel)
            throws IOException;

    String getType(GenericChannel channel)
            throws IOException;

    String getMemoryDeviceInfo(GenericChannel channel)
            throws IOException;

    /**
     * The version response is available as raw bytes or as parsed Properties through cached
     * getters; only the raw bytes have a fresh counterpart.
     */
    byte[] getCachedVersionResponseBytes(GenericChannel channel)
        throws IOException;

    Properties getCachedVersionResponseTags(GenericChannel channel)
            throws IOException;

    byte[] getFreshVersionResponseBytes(GenericChannel channel)
        throws IOException;

    void setBauderate(GenericChannel channel, int baudrate)
    throws IOException;

    void restart(GenericChannel channel)
            throws IOException;

    void shutdown(GenericChannel channel)
    throws IOException;

    @Deprecated
    void legacyShutdown(GenericChannel channel)
    throws IOException;

    List<TAUnit> readAllTA(GenericChannel aChannel)
            throws IOException;

    void setLoaderConfiguration(GenericChannel channel, byte[] loaderCFG, byte[] loaderCNS) throws IOException;

    String getDeviceId(GenericChannel channel)
            throws IOException;

    String getLoaderVersion(GenericChannel channel)
            throws IOException;

    String getEromVersion(GenericChannel channel)
            throws IOException;

    /**
     * Returns an array of PartitionEntry for the given int list type; getPartitionListVersion is
     * queried separately.
     */
    PartitionEntry[] getPartitionList(GenericChannel channel, int listType)
            throws IOException;

    int getPartitionListVersion(GenericChannel channel)
        throws IOException;

    /**
     * Three overloads read the region given by address and size into the OutputStream. This one
     * also sets maxBlockSize and offset, the next drops offset, and the last drops maxBlockSize as
     * well, leaving those values to the implementation.
     */
    void readMemoryImage(GenericChannel channel, long address, long size, int maxBlockSize, long offset, OutputStream baos)
            throws IOException;

    void readMemoryImage(GenericChannel channel, long address, long size, int maxBlockSize, OutputStream baos)
            throws IOException;

    void readMemoryImage(GenericChannel channel, long address, long size, OutputStream baos)
            throws IOException;

    byte[] bindToHardware(GenericChannel channel, byte[] ekrd)
            throws IOException;

    String getEROMRootCertName(GenericChannel channel)
            throws IOException;

    String getHWConfRootCert(GenericChannel channel)
            throws IOException;

    String getSIMlockRootCertName(GenericChannel channel)
            throws IOException;

    String getLoaderRootCertName(GenericChannel channel)

            throws IOException;

    String getSWRootCertName(GenericChannel channel)
            throws IOException;

    String getProductId(GenericChannel channel)
            throws IOException;

    String getRootingStatus(GenericChannel channel)
            throws IOException;

    String getRemoteLockStatus(GenericChannel channel)
            throws IOException;

    String getHardwareRevisionNumber(GenericChannel channel)
            throws IOException;

    String getHWConfInfo(GenericChannel channel)
            throws IOException;

    String getIDCode1(GenericChannel channel)
            throws IOException;

    String getOTPData1(GenericChannel channel)
            throws IOException;

    /**
     * This is the only property getter that returns Optional, so callers must handle an absent SEC
     * state.
     */
    Optional<String> getSECState(GenericChannel channel)
            throws IOException;

    String getXCSKeyStore(GenericChannel channel)
            throws IOException;

    boolean isFactoryFresh(GenericChannel channel)
            throws IOException;

    boolean isSIMLocked(GenericChannel channel)
            throws IOException;

    boolean isLoaderBundled(GenericChannel channel)
            throws IOException;

    boolean isActivated(GenericChannel channel)
            throws IOException;

    /**
     * Legacy variants exist for isFactoryFresh, isSIMLocked and isActivated but not for
     * isLoaderBundled; legacyShutdown is the deprecated counterpart of shutdown.
     */
    boolean legacyIsFactoryFresh(GenericChannel channel)
            throws IOException;

    boolean legacyIsSIMLocked(GenericChannel channel)
            throws IOException;

    boolean legacyIsActivated(GenericChannel channel)
            throws IOException;

    /**
     * The Part96 steps exchange byte arrays. Here ekrd is a boolean flag, but in
     * part96SendRandomSeed it is a byte array, and mk is a flag in the other two steps.
     */
    byte[] part96SendChallengeResponseToPhone(GenericChannel channel, boolean ekrd, byte[] response)
        throws IOException;

    byte[] part96SendRandomSeed(GenericChannel channel, boolean mk, byte[] ekrd)
        throws IOException;

    byte[] part96StartVerification(GenericChannel channel, boolean mk)
            throws IOException;

    /**
     * Unlike every other channel-taking method here, the certificate comes before the channel
     * argument.
     */
    void verifySakeDeviceCert(byte[] deviceCertificate, GenericChannel channel)
            throws IOException;

    byte[] getSakeHello(GenericChannel channel)
            throws IOException;

    /**
     * openTa takes the TA number but closeTa takes none, so the open TA is state held between the
     * two calls.
     */
    void openTa(GenericChannel channel, int taNumber)
            throws IOException;

    /**
     * Closes the TA file.
     *
     * @return The TA-file CRC checksum.
     */
    int closeTa(GenericChannel channel)
            throws IOException;

    /**
     * Takes no channel and declares no IOException.
     */
    void setSeparateHeaderAndPayload(boolean separate);

    /**
     * Unlike the tag overload below, this one declares IOException.
     */
    void setCRCCalculation(GenericChannel channel) throws IOException;

    /**
     * Configures which command should and should not be CRC checked.
     *
     * @param ignoreCrcTag Tag to determine which part to not CRC check, which will be part of the command to the loader.
     *
     * @see S1Protocol#setCRCCalculation(GenericChannel)
     */
    void setCRCCalculation(GenericChannel channel, IgnoreCRCTag ignoreCrcTag);


    /**
     * IgnoreCRCTag.CALCULATE is the constant that reports neither header nor data CRC as ignored.
     */
    IgnoreCRCTag getCRCTag();


    void suppressWarnings(boolean suppressWarnings);

}
