/*
 * Reads one A2 packet from a streaming channel. The first byte picks the decoder, and the decoder
 * consumes the body. A two-byte CRC is then read from the stream and compared with the CRC that
 * the decoded packet reports. An unknown protocol byte or a truncated CRC raises a logged
 * RemoteErrorException. A CRC mismatch is only logged and yields null, so callers must handle a
 * null packet.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.A2DataPacket;
import com.velnenor.cs.device.io.a2.protocol.command.A2Packet;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.EOFException;
import java.io.IOException;

class A2PacketFactory {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The class has only static methods, and the private constructor keeps it from being
     * instantiated.
     */
    private A2PacketFactory() {
    }

    protected static A2Packet createPacket(StreamingChannel channel) throws IOException {
        // All packet types start with the protocol field (1 byte)
        byte protocol = channel.readBytes(1)[0];

        A2Packet packet;
        switch (protocol) {
        case A2Constants.PROTOCOL_CMP:
        case A2Constants.PROTOCOL_APPLICATION_DATA:
            packet = A2DataPacket.decodeFromStream(channel, protocol);
            break;
        case A2Constants.PROTOCOL_APPLICATION_ACK:
            packet = A2AckPacket.decodeFromStream(channel);
            break;
        case A2Constants.PROTOCOL_PROTROM:
            packet = A2ProtromPacket.decodeFromStream(channel);
            break;
        default:
            // The protocol is printed as a signed decimal, so a byte 0xFF shows as -1.
            String message = "Unknown protocol: " + protocol;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_021, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        }

        try {
            if (!crcOk(channel, packet)) {
                return null;
            }
        } catch (EOFException e) {
            String message = "Unexpected EOF when reading CRC for packet.";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_020, "A2 protocol violation: " + message);
            throw new RemoteErrorException(message);
        }
        return packet;
    }

    private static boolean crcOk(StreamingChannel channel, A2Packet packet) throws IOException {
        // The CRC bytes are read before the comparison, so even on a mismatch the channel is left
        // after the packet's last byte.
        short bytesToShort = ByteUtils.bytesToShort(channel.readBytes(2), true);
        short crc = packet.getCrc();
        if (bytesToShort != crc) {
            String message = "CRC error on received packet, read: " + Integer.toHexString(bytesToShort)
                    + ", calculated: " + Integer.toHexString(crc);
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_01F, message);
            return false;
        }
        return true;
    }
}
