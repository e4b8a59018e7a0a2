package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

/**
 * The FxToolChannel is used to access channel for FxTool.
 */
public interface FxToolChannel extends GenericChannel {

    /**
     * Get the system identifier information.
     * 
     * @param systemIdentifier The system identifier to get information from.
     * @param canBeCached
     * @return The requested value. Optional.empty if none.
     * @throws IOException when failing getting the values.
     */
    public Optional<String> getSystemIdentifierValue(FxToolSession.SystemIdentifier systemIdentifier,
            boolean canBeCached) throws IOException;

    /**
     * Get the Boot identifier information.
     * 
     * @param identifier
     * @return The requested value. Optional.empty if none.
     */
    public Optional<String> getBootIdentifierValue(FxToolSession.BootIdentifier identifier) throws IOException;

    /**
     * Open a secure storage partition
     * 
     * @param teId 1:SW partition, 2:HW partition
     * @throws IOException
     */
    public void openTa(int teId) throws IOException;

    /**
     * Close a secure storage partition
     * 
     * @throws IOException
     */
    public void closeTa() throws IOException;

    /**
     * Reads a secure storage unit
     * 
     * @param unitId The secure storage unit id to read.
     * @return A parsable TA unit.
     * @throws IOException
     */
    public TAUnit readTaUnit(int unitId) throws IOException;

    /**
     * Writes a block of secure storage data.
     * 
     * @param taUnit The unit containing the data to write.
     * @throws IOException
     */
    public void writeTaUnit(TAUnit taUnit) throws IOException;

    /**
     * Read data from loader.
     * 
     * @param type
     * @return The requested data.
     * @throws IOException when failing getting the requested data.
     */
    public byte[] getLoaderInfo(String type) throws IOException;

    /**
     * Get the system information.
     * 
     * @param canBeCached
     * @return The String containing the system info.
     * @throws IOException when failing getting the system information.
     */
    public String getSystemInfo(boolean canBeCached) throws IOException;

    /**
     * Get the boot information.
     * 
     * @return The String containing the boot information.
     * @throws IOException when failing getting the boot information.
     */
    public String getBootInfo() throws IOException;

    /**
     * Synchronizes device time with host time.
     * 
     * @param ticks Time in ticks
     * @throws IOException
     */
    public void synch(long ticks) throws IOException;

    /**
     * Shut down device.
     * 
     * @param mode Shut down mode, see FxToolConstants.SHUTDOWN_BEHAVIOUR...
     * @throws IOException
     */
    public void shutdown(int mode) throws IOException;

    /**
     * Open a stream on flash to send a file
     * 
     * @param path File path where the stream should be flashed.
     * @throws IOException
     */
    public void openStream(String path) throws IOException;

    /**
     * Write data to stream.
     * 
     * @param inStream Stream containing the data to write
     * @throws IOException
     */
    public void writeStream(InputStream inStream) throws IOException;

    /**
     * Close a stream
     * 
     * @throws IOException
     */
    public void closeStream() throws IOException;

    /**
     * Dump flash chunk
     * 
     * @param filePath
     * @param size
     * @return
     * @throws IOException
     */
    public byte[] dumpFlashToBuffer(String filePath, int size) throws IOException;

    /**
     * Gets a string containing loader logs
     * 
     * @return
     */
    public Optional<String> getLoaderLogs();

    /**
     * Writes platform configuration
     * 
     * @param pathToWrite Cfg file path
     * @throws IOException
     */
    public void writePlatformConfig(String pathToWrite) throws IOException;

    /**
     * Get memory device info on the currently connected device
     *
     * @return A string specifying the used device type
     * @throws IOException
     */
    public String getMemoryDeviceInfo() throws IOException;

    /**
     * Get partition information data for a logical unit.
     * @param lun
     * @return partition information data
     * @throws IOException
     */
    public List<String> getPartitionInfoData(byte lun) throws IOException;

    /**
     * Get partition information data
     * @return partition info data
     * @throws IOException
     */
    public List<String> getPartitionInfoData() throws IOException;

    /**
     * Get the size in kilobytes of an UFS partition
     *
     * @param logicalUnitNumber The LUN to which this partition belongs
     * @return the size in kilobytes or null if no information for the given LUN was found
     * @throws IOException
     *             if errors occurred
     */
    public String getLunSize(String logicalUnitNumber) throws IOException;


    /**
     * Initialize authentication
     *
     * @param protocol the authentication protocol
     * @param enterPartialLockLevel the authentication level
     * @return the bytes of the response
     * @throws IOException
     */
    public byte [] initAuthResponse(FxToolSession.AuthProtocol protocol, FxToolSession.AuthLevel enterPartialLockLevel)
            throws IOException;


    /**
     * Challenge Response for authentication
     *
     * @param response The response to (challenge to authenticate)
     * @throws IOException
     */
    public void challengeAuthResponse(byte[] response) throws IOException;
}
