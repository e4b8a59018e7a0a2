/*
 * Represents an application-layer request packet and converts it to and from its wire form: a
 * three-byte header of command group, command identifier and a more-packets flag, followed by the
 * payload. toByteArray builds that layout and createFromByteArray parses it back, rejecting short
 * input and bad flag bytes with a logged RemoteErrorException. A three-byte array parses into a
 * request with an empty payload.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

/**
 * Loader Message with content per APP_REQUEST.
 */
public class ApplicationRequestMessage extends ApplicationMessage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Bytes before the payload: group, identifier and flag. Both toByteArray and
     * createFromByteArray offset the payload by this amount.
     */
    private static int STATIC_HEADER_SIZE = 3;
    private static byte MORE_PACKETS_YES = 1;
    private static byte MORE_PACKETS_NO = 0;

    public ApplicationRequestMessage(byte commandGroup, byte commandIdentifier,
            boolean morePackets, byte[] payloadData) {
        super(commandGroup, commandIdentifier, morePackets, payloadData);
    }

    @Override
    public byte[] toByteArray() {
        // The array is the header plus the payload, so for group 0x10, identifier 0x02, more
        // packets and payload {0xAA} the result is {0x10, 0x02, 0x01, 0xAA}.
        int totalByteArraySize = STATIC_HEADER_SIZE + getPayloadData().length;
        byte[] byteArray = new byte[totalByteArraySize];

        byteArray[0] = getCommandGroup();
        byteArray[1] = getCommandIdentifier();
        if (isMorePackets()) {
            byteArray[2] = MORE_PACKETS_YES;
        } else {
            byteArray[2] = MORE_PACKETS_NO;
        }
        System.arraycopy(getPayloadData(), 0, byteArray, STATIC_HEADER_SIZE,
                getPayloadData().length);

        return byteArray;
    }

    /**
     * Construct an ApplicationRequestMessage from one that was previously
     * serialized with toByteArray.
     * @throws RemoteErrorException if something is wrong with the data in the array.
     */
    public static ApplicationRequestMessage createFromByteArray(byte[] data)
            throws RemoteErrorException {
        // Checked before any index is read, so the reads of data[0] to data[2] below cannot go out
        // of bounds.
        if (data.length < STATIC_HEADER_SIZE) {
            String errorDescription = "Application request message is too short - length is "
                + data.length + ", must be at least " + STATIC_HEADER_SIZE;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_049,  "A2 protocol violation: " +
                    errorDescription);
            throw new RemoteErrorException(errorDescription);
        }

        byte commandGroup = data[0];
        byte commandIdentifier = data[1];

        checkThatCommandGroupAndIdAreValid(commandGroup, commandIdentifier);

        boolean morePackets = false;
        // Only the exact values 1 and 0 are accepted; any other flag byte, such as 2, is a
        // protocol violation rather than being read as true.
        if (data[2] == MORE_PACKETS_YES) {
            morePackets = true;
        } else if (data[2] == MORE_PACKETS_NO) {
            morePackets = false;
        } else {
            String errorDescription = "Invalid value for more messages, must be "
                + MORE_PACKETS_YES + " or " + MORE_PACKETS_NO + ", was " + data[2];
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_04A,  "A2 protocol violation: " +
                    errorDescription);
            throw new RemoteErrorException(errorDescription);
        }

        // Everything after the header is payload, copied into a fresh array so that later changes
        // to data do not reach the new message.
        byte[] payloadData = new byte[data.length - STATIC_HEADER_SIZE];
        System.arraycopy(data, STATIC_HEADER_SIZE, payloadData, 0, data.length - STATIC_HEADER_SIZE);

        return new ApplicationRequestMessage(
                commandGroup, commandIdentifier, morePackets, payloadData);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        writeHeaderToStringBufferForDebug(buffer, "APP REQ");
        writePayloadToStringBufferForDebug(buffer, 10);

        return buffer.toString();
    }
}
