package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * Factory class for control (CMP) messages, so they can be constructed from raw
 * data read from a stream.
 *
 * @see MessageFactory
 */
class ControlMessageFactory implements MessageFactory {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Creates a CMP (control plane) message from data received from a stream. The
     * first byte should be the CMP message identifier, and the rest is the
     * message-specific data.
     *
     * The CMP message identifier is checked for validity, and a
     * RemoteErrorException is thrown if it isn't valid.
     *
     * @param data A byte array containing the CMP message identifier and the
     *        message-specific data.
     * @return A CMP message.
     * @throws RemoteErrorException If the CMP message identifier is invalid.
     */
    @Override
    public Message createMessage(byte[] data)
            throws RemoteErrorException {
        Message message = null;

        // An empty array cannot hold the identifier byte and is rejected before data[0] is read.
        if (data.length < 1) {
            String errorDescription = "CMP message too short, must be at least one byte, got "
                + data.length + " byte(s).";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_04E,  "A2 protocol violation: " +
                    errorDescription);
            throw new RemoteErrorException(errorDescription);
        }

        byte cmpMessageId = data[0];

        // Each decoder receives the full array including the identifier byte, not just the data
        // after it.
        switch (cmpMessageId) {
        case 1: // loader started
            message = LoaderStartedCmpMessage.decodeFromByteArray(data);
            break;
        case 2: // ping
            message = PingCmpMessage.decodeFromByteArray(data);
            break;
        case 3: // pong
            message = PongCmpMessage.decodeFromByteArray(data);
            break;
        case 4: // maximum packet size
            message = MaxPacketSizeCmpMessage.decodeFromByteArray(data);
            break;
        // Unknown identifiers, including negative byte values, are rejected instead of being
        // ignored.
        default:
            String errorDescription = "Unsupported or invalid CMP message type: " + cmpMessageId;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_04F,  "A2 protocol violation: " +
                    errorDescription);
            throw new RemoteErrorException(errorDescription);
        }

        return message;
    }
}
