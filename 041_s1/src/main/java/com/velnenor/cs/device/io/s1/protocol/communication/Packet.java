package com.velnenor.cs.device.io.s1.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.device.io.s1.protocol.utils.S1CommunicationHelper;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.checksum.DataChecksum32;
import com.velnenor.cs.ma.fc.device.channel.ChannelReadException;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Holds some of the attributes of a S1 packet and helps with creation and read
 * of byte-data:
 * - A mechanism exists to create Packet instances from byte-data, given in form of
 *   a {@link StreamingChannel} instance.
 *   Refer {@link #decodeFullPacketFromStream(StreamingChannel, int, S1CommunicationHelper, int)}.
 * - A mechanism exists to retrieve the byte-data from a Packet.
 *   Refer {@link #toByteArray(boolean, boolean)}.
 *
 * <pre>
 *    Structure of a regular S1 packet (looking from top-left to bottom-right):
 *
 *    +------------+------------+------------+------------+
 *    |                                                   |
 *    |                            Command-Identifier     |
 *    +------------+------------+------------+------------+
 *    |                                                   |
 *    |           Status-Field (Status + Multi-Packet)    |
 *    +------------+------------+------------+------------+
 *    |                                                   |
 *    |                            Data-Len               |
 *    +------------+------------+------------+------------+
 *    |                                                   |
 *    |  Header-Checksum, Data ...                        |
 *    +------------+------------+------------+------------+
 *    |   .                                              .|
 *    |                            Payload (if data exists) |
 *    |  .                                              .  |
 *    +------------+------------+------------+------------+
 *    |                                                   |
 *    |                            Data-Crc               |
 *    +------------+------------+------------+------------+
 *    Each line in the above drawing symbolizes 4 bytes.
 *
 * </pre>
 *
 */
public class Packet
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Command-id, status and data-length take 4 bytes each, and one header checksum byte follows
     * them: 4 + 4 + 4 + 1 = 13.
     */
    private static final int STATIC_HEADER_LENGTH = 13;

    private int aCommandIdentifier;
    private boolean aError;
    private boolean aRequest;
    private boolean aMultiPacketMessage;
    private byte[] aData;

    /**
     * Holds -1 until getCrc() computes the checksum. It is never recomputed, so the payload array
     * must not change after the first call.
     */
    private long aCrc;

    /**
     * Constructor for new instances.
     * @param pCommandIdentifier The command-identifier as a 32-bit value.
     * @param pError true if the packet signals an error, false otherwise.
     * @param pRequest true if it should be a request, false otherwise.
     * @param pMultiPacketMessage true if the packet is a part (but not the last) of a multi-packet message.
     * @param pData The payload to attach to the packet. May be null.
     */
    public Packet(
            int pCommandIdentifier,
            boolean pError,
            boolean pRequest,
            boolean pMultiPacketMessage,
            byte[] pData)
    {
        aCommandIdentifier = pCommandIdentifier;
        aError = pError;
        aRequest = pRequest;
        aMultiPacketMessage = pMultiPacketMessage;
        // A null payload becomes an empty array, so the length and checksum code never sees null.
        aData = pData == null ? new byte[0] : pData;

        // The getCrc() will calculate it on first attempt on the fly.
        aCrc = -1;
    }

    /**
     * This routine decodes data from device to a Packet instance.
     * @param pStreamingChannel the channel to read from.
     * @param pMaxPayloadSize the maximum allowed payload size of the packet.
     * @param pCommunicationHelper to be able to create error message texts.
     * @param pCommandCode used for creating error message texts.
     * @return the created Packet.
     * @throws ProtocolException if some metrics was not as expected in the packet to be decoded.
     */
    public static Packet decodeFullPacketFromStream(
            StreamingChannel pStreamingChannel,
            int pMaxPayloadSize,
            S1CommunicationHelper pCommunicationHelper,
            int pCommandCode) throws IOException
    {
        try
        {
            // Fields are read in wire order: command-id, status, data length, header checksum,
            // payload, data CRC. Reading them in any other order would misalign every field after
            // the first.
            byte[] vCommandIdAsBytes = pStreamingChannel.readBytes(4);

            byte[] vStatusBytes = pStreamingChannel.readBytes(4);
            int vStatus = ByteUtils.bytesToInt(vStatusBytes, false);
            boolean vIsRequest = (vStatus & 0x02) > 0;
            boolean vIsMultiPacket = (vStatus & 0x04) > 0;
            // Bit 0 set means success, so the error flag is the inverse of that bit. This mirrors
            // getStatusByte().
            boolean vIsError = (vStatus & 0x01) == 0;

            byte[] vDataLengthAsBytes = pStreamingChannel.readBytes(4);
            int vDataLength = ByteUtils.bytesToInt(vDataLengthAsBytes, false);

            final byte vHeaderCrc = pStreamingChannel.readBytes(1)[0];

            // The checksum covers only the first 12 header bytes. The received checksum byte
            // itself is left out.
            byte[] vHeaderBytes = new byte[STATIC_HEADER_LENGTH - 1];
            System.arraycopy(vCommandIdAsBytes, 0, vHeaderBytes, 0, 4);
            System.arraycopy(vStatusBytes, 0, vHeaderBytes, 4, 4);
            System.arraycopy(vDataLengthAsBytes, 0, vHeaderBytes, 8, 4);

            // We need to use the help class since we sometimes are instructed to ignore crc.
            final byte vCorrectHeaderCrc = pCommunicationHelper.getCrcTag().isIgnoringHeaderCRC() ?
                    (byte) 0x00 :
                    Packet.calculateHeaderCrc(vHeaderBytes);

            if (!pCommunicationHelper.getCrcTag().isIgnoringHeaderCRC() && vHeaderCrc != vCorrectHeaderCrc)
            {
                // If the header checksum fails, abort the current packet processing.
                String vMessage = "Header CRC mismatch. Got: " + vHeaderCrc + ", expected: " + vCorrectHeaderCrc;

                aLogger.warn(S1ProtocolErrorCodes.EC_F6_031, "S1 protocol violation: " + vMessage);
                throw new ProtocolException(vMessage);
            }

            // This check runs before the payload is read, so an oversized length never drives the
            // allocation in readBytes. A negative length passes this check.
            if (vDataLength > pMaxPayloadSize)
            {
                // If the size is larger than the maximum data-size, abort the packet processing.
                String vMessage = "Too large payload size. Got: " + vDataLength + ", maximum is: " + pMaxPayloadSize;

                aLogger.warn(S1ProtocolErrorCodes.EC_F6_032, "S1 protocol violation: " + vMessage);
                throw new ProtocolException(vMessage);
            }

            byte[] vData = pStreamingChannel.readBytes(vDataLength);

            byte[] vDataCrcAsBytes = pStreamingChannel.readBytes(4);

            // The 4 CRC bytes are widened to a long, so they compare against the unsigned value
            // from getCrc().
            long vDataCrc = ByteUtils.bytesToLong(vDataCrcAsBytes, false);

            Packet vPacket = new Packet(
                    ByteUtils.bytesToInt(vCommandIdAsBytes, false),
                    vIsError,
                    vIsRequest,
                    vIsMultiPacket,
                    vData);

            // The data CRC check is skipped when instructed to ignore it.
            long vPacketDataCrc = pCommunicationHelper.getCrcTag().isIgnoringDataCRC() ?
                    0l :
                    vPacket.getCrc(); // Otherwise get the calculated value in the packet object

            if (!pCommunicationHelper.getCrcTag().isIgnoringDataCRC())
            {
                // This compares the CRC received on the wire with the one computed from the
                // received payload.
                if (vPacketDataCrc != vDataCrc)
                {
                    StringBuilder vPayloadAsString = new StringBuilder();
                    for (int vI = 0; vI < vData.length; vI++)
                    {
                        vPayloadAsString.append(byteToString(vData[vI]));
                        vPayloadAsString.append(" ");
                    }

                    aLogger.debug("CRC of payload doesn't match. Payload: " + vPayloadAsString);
                    // The mask keeps the hex output to 32 bits.
                    String vMessage = "Data CRC mismatch. Got: 0x" + Long.toHexString(vDataCrc & 0xffffffffL) +
                            ", expected: " + "0x" + Long.toHexString(vPacketDataCrc & 0xffffffffL);

                    aLogger.warn(S1ProtocolErrorCodes.EC_F6_033, "S1 protocol violation: " + vMessage);
                    throw new ProtocolException(vMessage);
                }
            }

            return vPacket;
        }
        catch (EOFException pEx)
        {
            String vMessage = "Unexpected EOF when reading packet.";

            aLogger.warn(S1ProtocolErrorCodes.EC_F6_034, "S1 protocol violation: " + vMessage);
            aLogger.trace(pEx);
            throw new ProtocolException(vMessage);
        }
        catch (ChannelReadException pCre)
        {
            final String vMessage =
                    "Read op failed." +
                            " Cmd: " + pCommandCode + ". " +
                            pCommunicationHelper.getErrorMessageUsingGetLastError(pStreamingChannel,
                                    pCommandCode,
                                    pCre.getMessage());

            aLogger.debug(vMessage);

            aLogger.trace(pCre);
            // The reader wraps the error message with the device's last error. Only the original
            // cause is kept, not pCre itself.
            throw new ChannelReadException(vMessage, pCre.getCause());
        }
        catch (IOException pIoe)
        {
            final String vMessage =
                    "General IOException during read of packet." +
                            " Cmd: " + pCommandCode + ". " +
                            pCommunicationHelper.getErrorMessageUsingGetLastError(pStreamingChannel,
                                    pCommandCode,
                                    pIoe.getMessage());

            aLogger.debug(vMessage);

            aLogger.trace(pIoe);
            // A general IOException is also rethrown as ChannelReadException, so callers see one
            // failure type for read errors.
            throw new ChannelReadException(vMessage, pIoe.getCause());
        }
    }

    /**
     * Returns the command-identifier of the packet.
     * @return identifier.
     */
    public int getCommandIdentifier()
    {
        return aCommandIdentifier;
    }

    /**
     * Returns the error status of the packet.
     * @return true if error, false otherwise.
     */
    public boolean hasError()
    {
        return aError;
    }

    /**
     * Returns true if this packet is partitioned in a multi-packet scenario.
     * @return true if multi-packet, false otherwise.
     */
    public boolean isMultiPacketMessage()
    {
        return aMultiPacketMessage;
    }

    /**
     * Returns the whole packet as bytes: static header, payload and data CRC.
     * @param pIgnoreHeaderCRC true if the header checksum byte should be zero.
     * @param pIgnoreDataCRC true if the data CRC should be zero.
     * @return the packet as a byte-array.
     */
    public byte[] toByteArray(boolean pIgnoreHeaderCRC, boolean pIgnoreDataCRC)
    {
        byte[] vStaticHeader = getStaticHeader(pIgnoreHeaderCRC);
        byte[] vDynamicData = getDynamicData();
        // With pIgnoreDataCRC set, the last 4 bytes are zero instead of the checksum.
        long vCrc = pIgnoreDataCRC ? 0 : getCrc();

        ByteArrayOutputStream vBaos = new ByteArrayOutputStream();
        DataOutputStream vDos = new DataOutputStream(vBaos);
        try
        {
            vDos.write(vStaticHeader);
            vDos.write(vDynamicData);
            vDos.write(ByteUtils.longToBytes(vCrc, 4, false));
        }
        catch (IOException pEx)
        {
            // Writing to a ByteArrayOutputStream does not throw in practice, so the checked
            // exception is rethrown unchecked.
            throw new RuntimeException(pEx);
        }

        return vBaos.toByteArray();
    }

    /**
     * The checksum is computed lazily over the payload and cached in aCrc.
     */
    private long getCrc()
    {
        if (aCrc == -1)
        {
            DataChecksum32 vChecksum = new DataChecksum32();
            vChecksum.update(getDynamicData());
            // A checksum that happens to equal -1 would be recomputed on every call, but the
            // result is the same each time.
            aCrc = vChecksum.getChecksum();
        }

        return aCrc;
    }

    /**
     * Returns the payload of the packet.
     * @return the payload.
     */
    public byte[] getDynamicData()
    {
        return aData;
    }

    /**
     * Returns the payload followed by the data CRC.
     * @param pIgnoreCRC true if the data CRC should be zero.
     * @return the payload and CRC as a byte-array.
     */
    public byte[] getDynamicData(boolean pIgnoreCRC)
    {
        byte[] vDynamicData = getDynamicData();
        long vCrc = pIgnoreCRC ? 0 : getCrc();

        ByteArrayOutputStream vBaos = new ByteArrayOutputStream();
        DataOutputStream vDos = new DataOutputStream(vBaos);

        try
        {
            vDos.write(vDynamicData);
            vDos.write(ByteUtils.longToBytes(vCrc, 4, false));
        }
        catch (IOException pEx)
        {
            throw new RuntimeException(pEx);
        }

        return vBaos.toByteArray();
    }

    /**
     * Bit 0 means no error, bit 1 means request, bit 2 means more packets follow. For example, a
     * successful request that is not the last part gives 1|2|4 = 7.
     */
    private int getStatusByte()
    {
        // if error is false, use value 1.
        byte vStatusByte = aError ? (byte) 0x00 : (byte) 0x01;

        // if request, use value 2, else 0.
        byte vCommentTypeByte = aRequest ? (byte) 0x02 : (byte) 0x00;

        // if multi-packet, use value 4, else 0.
        byte vPartitionByte = aMultiPacketMessage ? (byte) 0x04 : (byte) 0x00;

        return vStatusByte | vCommentTypeByte | vPartitionByte;
    }

    /**
     * Converts and prints some of the byte-data from the packet.
     */
    @Override
    public String toString()
    {
        StringBuilder vBuffer = new StringBuilder();

        // Both checksums are zeroed, so building a string never triggers the CRC computation.
        byte[] vArray = this.toByteArray(true, true);

        int vBytesToPrint = vArray.length;
        // Only the first 40 bytes are printed, to keep log lines short.
        if (vBytesToPrint > 40)
        {
            vBytesToPrint = 40;
        }

        for (int vI = 0; vI < vBytesToPrint; vI++)
        {
            vBuffer.append(byteToString(vArray[vI]));
            vBuffer.append(" ");
        }

        if (vBytesToPrint < vArray.length)
        {
            vBuffer.append("... ");
        }

        vBuffer.append(" (length: " + vArray.length + ")");

        return vBuffer.toString();
    }

    /**
     * XOR of the 12 header bytes, plus 7, truncated to a byte. For example, if the XOR is 0xFC,
     * the result is 0x03. Shorter input gives 0.
     */
    private static byte calculateHeaderCrc(byte[] pHeaderBytes)
    {
        byte vResult = (byte) 0x00;

        if (pHeaderBytes.length >= STATIC_HEADER_LENGTH - 1)
        {
            final int vCheckSumHeaderLength = STATIC_HEADER_LENGTH - 1;
            for (int vI = 0; vI < vCheckSumHeaderLength; vI++)
            {
                // XOR-checksum for the checksum...
                vResult = (byte) ((vResult ^ pHeaderBytes[vI]) & 0xFF);
            }

            // Adjust header checksum
            vResult = (byte) ((vResult + 0x7) & 0xFF);
        }

        return vResult;
    }

    /**
     * Creates and returns the immediate fixed part of a S1 command packet, also
     * known as the "static header".
     * @param pIgnoreCRC true if one byte should contain zero and not the checksum value.
     * @return the created structure in form of a byte-array.
     */
    public byte[] getStaticHeader(boolean pIgnoreCRC)
    {
        byte[] vArray = new byte[STATIC_HEADER_LENGTH];

        System.arraycopy(ByteUtils.intToBytes(aCommandIdentifier, 4, false), 0, vArray, 0, 4);
        System.arraycopy(ByteUtils.intToBytes(getStatusByte(), 4, false), 0, vArray, 4, 4);
        System.arraycopy(ByteUtils.intToBytes(aData.length, 4, false), 0, vArray, 8, 4);

        // The checksum is computed over the first 12 bytes. Byte 12 is still zero at that point
        // and is not included.
        vArray[12] = pIgnoreCRC ? (byte) 0 : calculateHeaderCrc(vArray);

        return vArray;
    }

    private static String byteToString(byte pByte)
    {
        // Masking with 0xFF keeps negative bytes from turning into "FFFFFF..".
        String vResult = Integer.toHexString(pByte & 0xFF).toUpperCase();
        if (vResult.length() < 2)
        {
            vResult = "0" + vResult;
        }

        return vResult;
    }
}
