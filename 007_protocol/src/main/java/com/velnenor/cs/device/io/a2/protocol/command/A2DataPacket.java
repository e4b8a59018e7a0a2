package com.velnenor.cs.device.io.a2.protocol.command;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Packet containing data to/from a receipient.
 *
 * Packet consists of a number of dynamically sized fields.
 * Dynamic fields are marked with (D) in the following description.
 *
 * Start of Frame      0xAA          (1 byte)
 * Protocol ID                       (1 byte)
 * Origin ID                         (1 byte)
 * Destination ID                    (1 byte)
 * Sequence No                       (1 byte)
 * ----------------------------
 * Reserved            0x00          (3 byte)
 * Data Length         Len           (4 byte)
 * Data(D)                           (Len bytes)
 * ==============================
 * CRC                               (2 bytes)
 *
 * Data field is a byte array containing the actual message to be
 * delievered to the receiver.
 *
 * Data field does not need to be of any particular length or format
 * other than than the maximum length supported.
 */
public class A2DataPacket extends A2Packet {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final int HEADER_AND_CRC_SIZE = 14;

    /* Number of bytes requested from the channel per read when receiving packet data. */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Stored without copying, so changes to the caller's array change this packet's encoding and
     * CRC.
     */
    private byte[] aData;

    /* Reserved data used in data packets. */
    private static final int RESERVED_DATA_LENGTH = 3;
    private static final byte[] RESERVED_DATA = new byte[RESERVED_DATA_LENGTH];

    /**
     * Creates a A2DataPacket.
     *
     * @param aPayload Contains the payload data.
     * @param aOrigin Id of the origin of the data.
     * @param aDestination Id of the Destination of the data.
     * @param aProtocol Protocol id of the packet.
     * @param aSequence Sequence number of the packet.
     */
    public A2DataPacket(final byte[] aPayload, final byte aOrigin, final byte aDestination, final byte aProtocol, byte aSequence) {
        super(aOrigin, aDestination, aProtocol, aSequence);
        aData = aPayload;
    }

    /**
     * Returns the payload data for protocol packets.
     * @return payload data
     */
    public byte[] getData() {
        return aData;
    }

    @Override
    public byte[] getDynamicData() {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {

            /* Reserved area. */
            msg.write(RESERVED_DATA);

            /* Data Length. */
            msg.write(ByteUtils.intToBytes(aData.length, 4, true));

            /* Data */
            msg.write(aData);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        return msg.toByteArray();
    }

    /**
     * Decodes a data packet.
     *
     * Channel should be at the position where the origin id starts.
     *
     * @param aChannel Channel to read the packet from.
     * @param aProtocol Protocol of the packet.
     * @return A2Packet containing the data read from the channel.
     * @throws IOException in case of communication problems.
     */
    public static A2Packet decodeFromStream(final StreamingChannel aChannel, final byte aProtocol) throws IOException {

        byte origin = 0;
        byte destination = 0;
        byte seq = 0;

        /* Decode length given in header. */
        byte[] data;
        try {
            /* Data fields up to length */
            byte[] fromToSeq = aChannel.readBytes(3);
            origin = fromToSeq[0];
            destination = fromToSeq[1];
            seq = fromToSeq[2];

            /* Reserved 3 */
            aChannel.readBytes(RESERVED_DATA_LENGTH);

            /* Data Length, 4 bytes. */
            byte[] length = aChannel.readBytes(4);
            // Length is read big-endian; a value with the top bit set comes out negative and is
            // rejected below rather than used as a size.
            int dataLength = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(length, 0, length.length), true);
            if (dataLength < 0) {
                String msg = "Invalid data length in A2 packet: " + dataLength;

                aLogger.warn(A2ProtocolErrorCodes.EC_F7_006, "A2 protocol violation: " + msg);
                throw new RemoteErrorException(msg);
            }

            /* Read the actual data, growing the buffer only as data arrives. */
            ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(dataLength, READ_CHUNK_SIZE));
            int remaining = dataLength;
            while (remaining > 0) {
                // Reads at most 8192 bytes per call, e.g. 20000 bytes arrive as 8192, 8192 and
                // 3616.
                int chunk = Math.min(remaining, READ_CHUNK_SIZE);
                received.write(aChannel.readBytes(chunk));
                remaining -= chunk;
            }
            data = received.toByteArray();
        } catch (EOFException ex) {
            String msg = "Unexpected EOF when reading PROTROM packet.";

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_006, "A2 protocol violation: " + msg);
            throw new RemoteErrorException(msg);
        }

        // The CRC bytes that follow the data are not read here and are left on the channel for the
        // caller.
        return new A2DataPacket(data, origin, destination, aProtocol, seq);
    }

    /**
     * Returns the maximum size of the portion of the data binary data
     * that is possible inject in to a Medium after the protocol header
     * has been added.
     *
     * @param aMaxPayloadToMedium
     *   Maximum payload to medium.
     *
     * @return Maximum size of binary data.
     */
    public static int getMaximumDataSize(final int aMaxPayloadToMedium) {
        // 14 is 1 start byte, 4 static header bytes, 3 reserved, 4 length and 2 CRC; e.g. a
        // 512-byte limit leaves 498 bytes of data.
        return aMaxPayloadToMedium - HEADER_AND_CRC_SIZE;
    }
}
