package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Represents an ReadMemoryImage command.
 *
 */
public class ReadMemoryImageRequest extends S1Request
{
    private byte[] aPhysAddress;
    private byte[] aSize;
    private byte[] aMID;
    private byte[] aConfig;

    /**
     * Constructs a new ReadMemoryImageRequest with all optional parameters.
     *
     * @param pPhysAddress The physical address of the memory.
     * @param pSize The size of the memory.
     * @param pMID The specified MID.
     * @param pConfig special configuration in bitmap.
     */
    public ReadMemoryImageRequest(long pPhysAddress, long pSize, int pMID, long pConfig) throws ProtocolException
    {
        super(COMMAND_CODE_READ_MEMORY_IMAGE);

        // Each numeric field is encoded as 4 bytes by ByteUtils.longToBytes with false as the last
        // argument; values above 32 bits are not checked here.
        this.aPhysAddress = ByteUtils.longToBytes(pPhysAddress, 4, false);
        this.aSize = ByteUtils.longToBytes(pSize, 4, false);
        // Only the low byte of pMID is kept.
        this.aMID = new byte[] {(byte)pMID};
        this.aConfig = ByteUtils.longToBytes(pConfig, 4, false);
    }

    /**
     * Constructs a new ReadMemoryImageRequest with Physical address, size, and the specified MID.
     *
     * @param pPhysAddress The physical address of the memory.
     * @param pSize The size of the memory.
     * @param pMID The specified MID.
     */
    public ReadMemoryImageRequest(long pPhysAddress, long pSize, int pMID) throws ProtocolException
    {
        // This constructor leaves aConfig null, so the payload depends on how
        // concatenateByteArrays treats a null array.
        super(COMMAND_CODE_READ_MEMORY_IMAGE);

        aPhysAddress = ByteUtils.longToBytes(pPhysAddress, 4, false);
        aSize = ByteUtils.longToBytes(pSize, 4, false);
        aMID = new byte[] {(byte)pMID};
    }

    /**
     * Constructs a new ReadMemoryImageRequest with Physical address and size.
     *
     * @param pPhysAddress The physical address of the memory.
     * @param pSize The size of the memory.
     */
    public ReadMemoryImageRequest(long pPhysAddress, long pSize) throws ProtocolException
    {
        // Both aMID and aConfig stay null here.
        super(COMMAND_CODE_READ_MEMORY_IMAGE);

        aPhysAddress = ByteUtils.longToBytes(pPhysAddress, 4, false);
        aSize = ByteUtils.longToBytes(pSize, 4, false);
    }

    @Override
    public byte[] getPayload()
    {
        // The payload order is address (4 bytes), size (4), MID (1), config (4), giving 13 bytes
        // when every field is set.
        byte[] vReturn = ArrayUtils.concatenateByteArrays(aPhysAddress, aSize);
        vReturn = ArrayUtils.concatenateByteArrays(vReturn, aMID);
        vReturn = ArrayUtils.concatenateByteArrays(vReturn, aConfig);
        return vReturn;
    }

    /**
     * Returns the physical address.
     * @return The physical address.
     */
    public byte[] getPhysAddress()
    {
        return aPhysAddress;
    }

    /**
     * Returns the size of the memory.
     * @return The size of the memory.
     */
    public byte[] getSize()
    {
        return aSize;
    }

    /**
     * Returns the MID.
     * @return The MID.
     */
    public byte[] getMID()
    {
        return aMID;
    }

    /**
     * Returns special configuration in bitmap.
     * @return special configuration in bitmap.
     */
    public byte[] getConfig()
    {
        return aConfig;
    }


    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof ReadMemoryImageRequest)
        {
            byte[] vPhysAddress = ((ReadMemoryImageRequest)pObject).getPhysAddress();
            // Each field is checked in turn, and any field for which compareByteArrays returns 1
            // makes the requests unequal.
            if (1 == ArrayUtils.compareByteArrays(this.aPhysAddress, vPhysAddress))
            {
                return false;
            }

            byte[] vSize = ((ReadMemoryImageRequest)pObject).getSize();
            if (1 == ArrayUtils.compareByteArrays(this.aSize, vSize))
            {
                return false;
            }

            byte[] vMID = ((ReadMemoryImageRequest)pObject).getMID();
            if (1 == ArrayUtils.compareByteArrays(this.aMID, vMID))
            {
                return false;
            }

            byte[] vConfig = ((ReadMemoryImageRequest)pObject).getConfig();
            if (1 == ArrayUtils.compareByteArrays(this.aConfig, vConfig))
            {
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Constant hash; equal requests always share it.
        return 0x0E;
    }
}
