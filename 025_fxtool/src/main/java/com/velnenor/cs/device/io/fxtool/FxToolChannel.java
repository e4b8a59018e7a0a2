package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * Device channel which gives direct access to device commands.
 */
public interface FxToolChannel extends GenericChannel {

    /**
     * Get a system specified system identifier. Will use {@link FxToolSession.SystemIdentifier}s.
     *
     * @param pSystemIdentifier System identifier, system identifiers are device specific.
     * @param pRefresh          whether the value is to be refreshed
     * @return the system identifier value.
     * @throws IOException
     */
    Optional<String> getSystemIdentifierValue(FxToolSession.SystemIdentifier pSystemIdentifier, boolean pRefresh)
            throws IOException;

    /**
     * Get a system specified boot identifier. Will use {@link FxToolSession.BootIdentifier}s.
     *
     * @param pBootIdentifier Boot identifier, boot identifiers are device specific.
     * @return the boot identifier value.
     * @throws IOException
     */
    Optional<String> getBootIdentifierValue(FxToolSession.BootIdentifier pBootIdentifier) throws IOException;

    /**
     * Opens a TA partition.
     *
     * @param pPartition the partition to open
     * @throws IOException
     */
    void openTa(int pPartition) throws IOException;

    /**
     * Closes the open TA partition.
     *
     * @throws IOException
     */
    void closeTa() throws IOException;

    /**
     * Reads the given TA unit from the device.
     *
     * @param pTaUnitId the TA unit to read.
     * @return the loaded TA unit.
     * @throws IOException
     */
    TAUnit readTaUnit(int pTaUnitId) throws IOException;

    /**
     * Writes the given TA unit to the device.
     *
     * @param pTaUnit
     * @throws IOException
     */
    void writeTaUnit(TAUnit pTaUnit) throws IOException;

    /**
     * Reads all TA units to the given path.
     *
     * @param pPath the path to read into.
     * @throws IOException
     */
    void readAllTA(Path pPath) throws IOException;

    /**
     * Reads the parameters from the loader info
     *
     * @param pCommand the command identifier
     * @throws IOException
     */
    byte[] getLoaderInfo(String pCommand) throws IOException;

    /**
     * Get system info as string.
     *
     * @return system info string
     * @throws IOException
     */
    String getSystemInfo(boolean pRefresh) throws IOException;

    /**
     * Get boot info as string.
     *
     * @return boot info string
     * @throws IOException
     */
    String getBootInfo() throws IOException;

    /**
     * Synch with the device, used to verify if connection is still established at cable level
     *
     * @param pTimeoutMillis
     * @throws IOException
     */
    void synch(long pTimeoutMillis) throws IOException;

    /**
     * Shut down the device
     *
     * @param pBehaviour behaviour as specified in {@link FxToolSession#shutdown(byte)}
     * @throws IOException
     */
    void shutdown(int pBehaviour) throws IOException;

    /**
     * Opens an FxTool Stream for the given partition
     *
     * @param pPartitionName
     * @throws IOException
     */
    void openStream(String pPartitionName) throws IOException;

    /**
     * Writes to the currently open pStream, using data from the source stream
     * Make sure the stream that is written is opened using {@link FxToolChannel#openStream(String)}, and
     * closed using {@link FxToolChannel#closeStream()}.
     * <p>
     * The caller must close the pStream
     *
     * @param pInputStream InputStream
     * @throws IOException
     */
    void writeStream(InputStream pInputStream) throws IOException;

    /**
     * Closes an FxTool Stream
     *
     * @throws IOException
     */
    void closeStream() throws IOException;

    /**
     * Initializes the partition dump and puts the dump bytes into a buffer
     * With the partitionDumpEntry, includes the partition name and size
     *
     * @param pPartitionName partition name to dump
     * @param pDumpSize      number of bytes to dump from the partition
     * @throws IOException
     */
    byte[] dumpFlashToBuffer(String pPartitionName, int pDumpSize) throws IOException;

    /**
     * Fetches the latest loader logs.
     */
    Optional<String> getLoaderLogs();

    /**
     * Write the contents of the provided SIM Lock loader stream to the platformconfig partition
     *
     * @param pSimLockLoaderName String containing the SimLock Loader
     * @throws IOException
     */
    void writePlatformConfig(String pSimLockLoaderName) throws IOException;

    /**
     * Reads the partition info data
     *
     * @param pMID          the 1 byte MID identifier for the partition info data
     * @throws IOException
     */
    List<String> getPartitionInfoData(byte pMID) throws IOException;

    /**
     * Get the authentication response
     *
     * @param pAuthProtocol Authentication protocol used to complete the authentication, normally protocol SAKE.
     * @param pAuthenticationLevel provides the authentication level for the device protection
     * @return Response bytes
     * @throws IOException
     */
    byte[] initAuthResponse(FxToolSession.AuthProtocol pAuthProtocol, FxToolSession.AuthLevel pAuthenticationLevel)
            throws IOException;

    /**
     * Challenges the received response
     *
     * @param pChallengeResponse Expected response bytes
     * @throws IOException
     */
    void challengeAuthResponse(byte[] pChallengeResponse) throws IOException;
}
