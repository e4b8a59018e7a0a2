package com.sonyericsson.cs.ma.tess.api.protocols.s1;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.memory.Partition;
import com.sonyericsson.cs.ma.tess.api.protocols.DataArea;
import com.sonyericsson.cs.ma.tess.api.protocols.Protocol;
import com.sonyericsson.cs.ma.tess.api.protocols.VersionResponse;
import com.velnenor.cs.ma.domain.service.ServiceException;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma3.secs.SECSUnitData;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives access to a device that runs the S1 loader: sending files, reading and writing its data
 * areas (TA partitions), reading its memory and shutting it down.
 */
public interface S1Protocol extends Protocol {

    /**
     * What the loader does after it has been shut down.
     */
    public enum ShutdownMode {
        /**
         * A normal shutdown.
         */
        NORMAL,

        /**
         * The loader shuts down and disconnects.
         */
        DISCONNECT,

        /**
         * The device restarts.
         */
        RESTART
    }

    /**
     * Reads all units of the open data area and backs them up on the server.
     *
     * @param pDeviceId
     *            the id of the device to store the backup under
     * @throws ServiceException
     *             if the units cannot be read or backed up
     * @throws ServiceRuntimeException
     *             if no data area is open
     */
    void backupDataArea(String pDeviceId) throws ServiceException;

    /**
     * Retrieves the backup of the open data area from the server and writes it to the device.
     *
     * @param pDeviceId
     *            the id of the device the backup is stored under
     * @throws ServiceException
     *             if the backup cannot be retrieved or written
     * @throws ServiceRuntimeException
     *             if no data area is open
     */
    void restoreDataArea(String pDeviceId) throws ServiceException;

    /**
     * Gets the partitions of a memory device.
     *
     * @param pTarget
     *            the memory device to list
     * @return the partitions, in the order of the device list
     * @throws ServiceException
     *             if the list cannot be read
     */
    Partition[] getPartitionList(int pTarget) throws ServiceException;

    /**
     * Gets the version of the partition list.
     *
     * @return the version
     * @throws ServiceException
     *             if the version cannot be read
     */
    long getPartitionListVersion() throws ServiceException;

    /**
     * Reads memory of the device.
     *
     * @param pStartAddress
     *            the address to start reading at
     * @param pLength
     *            the number of bytes to read
     * @param pMemoryDevice
     *            the memory device to read
     * @param pBufferSize
     *            the size of the blocks to read
     * @param pMemoryOut
     *            receives the memory read
     * @throws ServiceException
     *             if the memory cannot be read
     */
    void readMemoryImage(long pStartAddress, long pLength, int pMemoryDevice, long pBufferSize,
            OutputStream pMemoryOut) throws ServiceException;

    /**
     * Binds data to the hardware of the device.
     *
     * @param pSpid
     *            the data to bind
     * @return the bound data
     * @throws ServiceException
     *             if the command fails
     */
    byte[] bindToHardware(byte[] pSpid) throws ServiceException;

    /**
     * Sends a file of any of the types loader, software (SIN), SIN ZIP and TA.
     *
     * @param pTessFile
     *            the file to send
     * @throws ServiceException
     *             if the file cannot be sent
     */
    void sendFile(TessFile pTessFile) throws ServiceException;

    /**
     * Sends a file like {@link #sendFile(TessFile)}, reading TA files in the S1 format.
     *
     * @param pTessFile
     *            the file to send
     * @throws ServiceException
     *             if the file cannot be sent
     */
    void sendS1File(TessFile pTessFile) throws ServiceException;

    /**
     * Sends the entries of a SIN ZIP file, except the given ones.
     *
     * @param pTessFile
     *            the ZIP file
     * @param pEntriesToExclude
     *            the entries not to send, at least one
     * @throws ServiceException
     *             if the file cannot be sent
     */
    void sendZipFile(TessFile pTessFile, String[] pEntriesToExclude) throws ServiceException;

    /**
     * Sends the entries of a SIN ZIP file like {@link #sendZipFile(TessFile, String[])}, reading
     * TA entries in the S1 format.
     *
     * @param pTessFile
     *            the ZIP file
     * @param pEntriesToExclude
     *            the entries not to send, at least one
     * @throws ServiceException
     *             if the file cannot be sent
     */
    void sendS1ZipFile(TessFile pTessFile, String[] pEntriesToExclude) throws ServiceException;

    /**
     * Sends one entry of a SIN ZIP file.
     *
     * @param pZipFile
     *            the ZIP file
     * @param pEntryFilename
     *            the name of the entry to send
     * @throws ServiceException
     *             if the entry cannot be sent
     */
    void sendFileInZipFile(TessFile pZipFile, String pEntryFilename) throws ServiceException;

    /**
     * Sends one entry of a SIN ZIP file like {@link #sendFileInZipFile(TessFile, String)}, reading
     * a TA entry in the S1 format.
     *
     * @param pZipFile
     *            the ZIP file
     * @param pEntryFilename
     *            the name of the entry to send
     * @throws ServiceException
     *             if the entry cannot be sent
     */
    void sendFileInS1ZipFile(TessFile pZipFile, String pEntryFilename) throws ServiceException;

    /**
     * Sends a TA file in the S1 format.
     *
     * @param pTessFile
     *            the TA file
     * @throws ServiceException
     *             if the file cannot be sent
     */
    void sendS1TAFile(TessFile pTessFile) throws ServiceException;

    /**
     * Sends a TA file read from a stream. The stream is closed.
     *
     * @param pStream
     *            the TA file
     * @throws ServiceException
     *             if the file cannot be sent
     */
    void sendTAFileFromStream(InputStream pStream) throws ServiceException;

    /**
     * Gets the SIM lock signature of units from the activation dongle (SECS).
     *
     * @param pImeis
     *            the units to sign
     * @param pSimLockType
     *            the type of the SIM lock
     * @return the signed units
     * @throws ServiceRuntimeException
     *             if the signing fails, with the result type that tells why
     */
    SECSUnitData[] getS1SIMLockSignature(SECSUnitData[] pImeis, String pSimLockType);

    /**
     * Reads a unit of the open data area.
     *
     * @param pUnitId
     *            the unit
     * @return the data of the unit
     * @throws ServiceException
     *             if the unit cannot be read
     * @throws ServiceRuntimeException
     *             if no data area is open
     */
    byte[] readDataArea(long pUnitId) throws ServiceException;

    /**
     * Writes a unit of the open data area.
     *
     * @param pUnitId
     *            the unit
     * @param pUnitData
     *            the data of the unit
     * @throws ServiceException
     *             if the unit cannot be written
     * @throws ServiceRuntimeException
     *             if no data area is open
     */
    void writeToDataArea(long pUnitId, byte[] pUnitData) throws ServiceException;

    /**
     * Opens a data area; only one can be open at a time, so an open one is closed first.
     *
     * @param pPartition
     *            the data area
     * @throws ServiceException
     *             if the data area cannot be opened
     */
    void openDataArea(DataArea pPartition) throws ServiceException;

    /**
     * Closes the open data area, if any.
     *
     * @throws ServiceException
     *             if the data area cannot be closed
     */
    void closeDataArea() throws ServiceException;

    /**
     * Sets the configuration of the loader.
     *
     * @param pData
     *            the configuration
     * @param pSignature
     *            the signature of the configuration
     * @throws ServiceException
     *             if the configuration cannot be set
     */
    void setLoaderConfiguration(byte[] pData, byte[] pSignature) throws ServiceException;

    /**
     * Closes the open data area and shuts the device down.
     *
     * @param pShutdownMode
     *            what the loader does after the shutdown
     * @throws ServiceException
     *             if the device cannot be shut down
     */
    void shutdownDevice(ShutdownMode pShutdownMode) throws ServiceException;

    /**
     * Tells whether the device is SIM locked.
     *
     * @return true if the device is SIM locked
     * @throws ServiceException
     *             if the status cannot be read
     */
    boolean readSIMLockStatus() throws ServiceException;

    /**
     * Gets the version response of the device.
     *
     * @return the version response, which reads each value from the device
     */
    VersionResponse getVersionResponse();
}
