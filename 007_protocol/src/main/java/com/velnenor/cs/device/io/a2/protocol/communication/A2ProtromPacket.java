package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.A2Packet;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A packet for use with the Protrom protocol.
 */
public class A2ProtromPacket extends A2Packet {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Unacknowledged sequence number */
    public static final byte SEQUENCE_NUMBER_NO_ACK = 0;

    // Size of the packet overhead (header and CRC) in bytes
    private static final int HEADER_AND_CRC_SIZE = 9;

    private byte[] aData;

    /**
     * Instantiates a new ProtromPacket.
     *
     * @param data
     *            Data array.
     */
    public A2ProtromPacket(byte[] data) {
        super(A2Constants.ADRESS_PROTROM_PROTOCOL, A2Constants.ADRESS_PROTROM_PROTOCOL, A2Constants.PROTOCOL_PROTROM,
                SEQUENCE_NUMBER_NO_ACK);
        aData = data;
    }

    /**
     * Get the maximum data size allowed in a Protrom packet.
     *
     * @param maxAllowedPacketSize
     *            The maximum packet size allowed.
     * @return An integer with the maximum number of data bytes allowed.
     */
    public static int getMaximumDataSize(int maxAllowedPacketSize) {
        // Returns a negative value when the allowed size is under 9, so callers must check for
        // that.
        return maxAllowedPacketSize - HEADER_AND_CRC_SIZE;
    }

    protected byte[] getData() {
        return aData;
    }

    @Override
    public byte[] getDynamicData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The length is cast to short, so data longer than 32767 bytes produces a wrong size
            // prefix.
            bos.write(ByteUtils.shortToBytes((short) aData.length, true));
            bos.write(aData);
        } catch (IOException e) {
            // Should never happen
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    /**
     * The protocol byte has already been read by the packet factory. This reads origin,
     * destination, sequence, a 2-byte big-endian size and then the data. Any EOF is reported as a
     * protocol violation.
     */
    protected static A2Packet decodeFromStream(final StreamingChannel channel) throws IOException {
        byte[] data;

        try {
            // Origin field, the end adress of the interface.
            byte temp = channel.readBytes(1)[0];
            if (temp != A2Constants.ADRESS_PROTROM_PROTOCOL) {
                String message = "Source address of PROTROM packet mismatch, was " + temp + ", expected "
                        + A2Constants.ADRESS_PROTROM_PROTOCOL;
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_02D, "A2 protocol violation: " + message);
                throw new RemoteErrorException(message);
            }

            // Destination field
            temp = channel.readBytes(1)[0];
            if (temp != A2Constants.ADRESS_PROTROM_PROTOCOL) {
                String message = "Destination address of PROTROM packet mismatch, was " + temp + ", expected "
                        + A2Constants.ADRESS_PROTROM_PROTOCOL;
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_02E, "A2 protocol violation: " + message);
                throw new RemoteErrorException(message);
            }

            // Sequence field, must be the unacknowledged sequence number
            temp = channel.readBytes(1)[0];
            if (temp != SEQUENCE_NUMBER_NO_ACK) {
                String message = "Sequence number of PROTROM packet mismatch, was " + temp + ", expected "
                        + SEQUENCE_NUMBER_NO_ACK;
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_02F, "A2 protocol violation: " + message);
                throw new RemoteErrorException(message);
            }

            // Size field.
            byte[] sizeBytes = channel.readBytes(2);
            // The size is signed, so a high first byte gives a negative length when the data is
            // read.
            short size = ByteUtils.bytesToShort(sizeBytes, true);

            // Data array
            data = channel.readBytes(size);
        } catch (EOFException e) {
            String message = "Unexpected EOF when reading PROTROM packet.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_030, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        }
        return new A2ProtromPacket(data);
    }
}
