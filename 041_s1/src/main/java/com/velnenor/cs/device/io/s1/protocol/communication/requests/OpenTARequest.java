package com.velnenor.cs.device.io.s1.protocol.communication.requests;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Request;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;

/**
 * Represents the Open TA protocol command.
 *
 *
 */
public class OpenTARequest extends S1Request
{
    private static LoggerInterface S_LOGGER = LoggingHandler.createLogger();

    /**
     * Partition constant for the PARTITION_TA.
     */
    public static final int PARTITION_TA = 1;
    /**
     * Partition constant for the PARTITION_MISC_TA.
     */
    public static final int PARTITION_MISC_TA = 2;

    private int aPartition;

    /**
     * Constructs a new OpenTARequest.
     *
     * @param pPartition The partition to open.
     * @throws ProtocolException When an incorrect value is given to pPartition.
     */
    public OpenTARequest(int pPartition) throws ProtocolException
    {
        super(COMMAND_CODE_OPEN_TA);

        // Only PARTITION_TA (1) and PARTITION_MISC_TA (2) are accepted; anything else is logged
        // and the constructor throws, so aPartition is always 1 or 2.
        switch (pPartition)
        {
        case PARTITION_TA:
        case PARTITION_MISC_TA:
            aPartition = pPartition;
            break;

        default:
            String vMessage = "Unknown partition (" + pPartition + ") for command Open TA.";
            OpenTARequest.S_LOGGER.warn(S1ProtocolErrorCodes.EC_F6_00F, "S1 protocol violation: " + vMessage);
            throw new ProtocolException(vMessage);
        }
    }

    @Override
    public byte[] getPayload()
    {
        // The partition is sent as a single byte, 0x01 or 0x02.
        return new byte[] {(byte)aPartition};
    }

    /**
     * Gets the partition to open.
     *
     * @return The partition to open.
     */
    public int getPartition()
    {
        return aPartition;
    }

    @Override
    public boolean equals(Object pObject)
    {
        if (pObject instanceof OpenTARequest)
        {
            if (this.aPartition == ((OpenTARequest)pObject).getPartition())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Constant hash, consistent with equals because all instances share this code.
        return 0x09;
    }
}
