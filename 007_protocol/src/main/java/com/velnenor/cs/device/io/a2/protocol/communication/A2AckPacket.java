package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.A2Packet;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.EOFException;
import java.io.IOException;

/**
 * Class that encapsulate the A2Packet.
 *
 */
public class A2AckPacket extends A2Packet {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * ACK message dynamic data length.
     */
    private static final int DYNAMIC_DATA_LENGTH = 5;

    /**
     * ACK message reserved length in number of bytes.
     */
    private static final int ACK_RESERVED_LENGTH = 5;

    /**
     * Creates an ACK packet.
     *
     * @param protocol
     *            Protocol to use.
     * @param remoteAddress
     *            Destination device.
     * @param sequenceNumber
     *            A sequence number.
     */
    public A2AckPacket(byte protocol, byte remoteAddress, byte sequenceNumber) {
        // The value 7 is passed as the packet type to the A2Packet constructor.
        super(protocol, remoteAddress, (byte) 7, sequenceNumber);
    }

    /**
     * ACK messages always carry five zeroed bytes of dynamic data.
     */
    @Override
    public byte[] getDynamicData() {
        return new byte[DYNAMIC_DATA_LENGTH];
    }

    /**
     * Create a ack packet form the input stream.
     *
     */
    protected static A2Packet decodeFromStream(StreamingChannel channel) throws IOException {
        byte protocol;
        byte remoteAddress;
        byte sequenceNumber;
        byte[] dataBytes;

        // An ACK is read as 3 header bytes followed by 5 reserved bytes, 8 bytes in all.
        try {
            /* Read protocol, address and sequence number. */
            byte[] headerBytes = channel.readBytes(3);
            protocol = headerBytes[0];
            remoteAddress = headerBytes[1];
            sequenceNumber = headerBytes[2];

            /* Read the five reserved bytes. */
            dataBytes = channel.readBytes(ACK_RESERVED_LENGTH);
        } catch (EOFException e) {
            String message = "Unexpected EOF when reading ACK packet.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_000, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        }
        /* Asserting all ACK reserved bytes has the value zero. */
        for (int i = 0; i < dataBytes.length; i++) {
            if (dataBytes[i] != 0) {
                String message = "Reserved bytes in ACK message not zeroed";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_001, "A2 protocol violation: " + message);
                throw new RemoteErrorException(message);
            }
        }
        return new A2AckPacket(protocol, remoteAddress, sequenceNumber);
    }

}
