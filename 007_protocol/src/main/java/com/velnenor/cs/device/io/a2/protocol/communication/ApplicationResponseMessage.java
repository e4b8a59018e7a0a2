/*
 * Represents an application-layer response packet and converts it to and from its wire form: a
 * six-byte header of command group, a fixed 0xff marker, the more-packets flag, the command
 * identifier and a two-byte status, followed by the payload. toByteArray writes that layout and
 * createFromByteArray parses it, checking length, marker and flag before the group and identifier
 * and throwing a logged RemoteErrorException on any violation. The status travels with every
 * packet, and getStatus exposes it to readers such as the command input stream.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Loader Message with content per APP_RESPONSE.
 */
public class ApplicationResponseMessage extends ApplicationMessage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static int STATIC_HEADER_SIZE = 6;
    private static byte MORE_PACKETS_YES = 1;
    private static byte MORE_PACKETS_NO = 0;

    /**
     * Only its low 16 bits are written by toByteArray, so a status of 0x12345 goes out as 0x2345.
     */
    private int aStatus;

    /**
     * Protected, so code outside this package and its subclasses builds responses through
     * createFromByteArray; the output stream in this package calls it directly.
     */
    protected ApplicationResponseMessage(byte commandGroup, byte commandIdentifier,
            boolean morePackets, int status, byte[] payloadData) {
        super(commandGroup, commandIdentifier, morePackets, payloadData);
        aStatus = status;
    }

    public int getStatus() {
        return aStatus;
    }

    @Override
    public byte[] toByteArray() {
        int totalByteArraySize = STATIC_HEADER_SIZE + getPayloadData().length;
        byte[] byteArray = new byte[totalByteArraySize];

        byteArray[0] = getCommandGroup();
        // Byte 1 holds the 0xff marker that createFromByteArray requires; the real identifier goes
        // in byte 3.
        byteArray[1] = (byte) 0xff;
        if (isMorePackets()) {
            byteArray[2] = MORE_PACKETS_YES;
        } else {
            byteArray[2] = MORE_PACKETS_NO;
        }
        byteArray[3] = getCommandIdentifier();
        // The two status bytes are written least significant byte first, as they are parsed.
        byteArray[4] = (byte) aStatus;
        // Example: status 0x0102 gives byte 4 = 0x02 and byte 5 = 0x01.
        byteArray[5] = (byte) (aStatus >> 8);
        System.arraycopy(getPayloadData(), 0, byteArray,
                STATIC_HEADER_SIZE, getPayloadData().length);

        return byteArray;
    }


    /**
     * Construct an ApplicationResponseMessage from raw message data.
     *
     * @throws RemoteErrorException if something is wrong with the data in the array.
     */
    public static ApplicationResponseMessage createFromByteArray(byte[] data)
            throws RemoteErrorException  {
        if (data.length < STATIC_HEADER_SIZE) {
            String errorDescription = "Application response message is too short - length is "
                + data.length + ", must be at least " + STATIC_HEADER_SIZE;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_04B,  "A2 protocol violation: " +
                    errorDescription);
            throw new RemoteErrorException(errorDescription);
        }

        byte commandGroup = data[0];

        // A response is recognised by 0xff in the second byte; anything else, for instance a
        // request's identifier in that position, is rejected here.
        if (data[1] != (byte) 0xff) {
            String errorDescription = "Application response message must have command "
                + Integer.toHexString(0xff) + ", has " + Integer.toHexString(data[1] & 0xff);
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_04C,  "A2 protocol violation: " +
                    errorDescription);
            throw new RemoteErrorException(errorDescription);
        }

        boolean morePackets = false;
        if (data[2] == MORE_PACKETS_YES) {
            morePackets = true;
        } else if (data[2] == MORE_PACKETS_NO) {
            morePackets = false;
        } else {
            String errorDescription = "Invalid value for more messages, must be "
                + MORE_PACKETS_YES + " or " + MORE_PACKETS_NO + ", was " + data[2];
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_04D,  "A2 protocol violation: " +
                    errorDescription);
            throw new RemoteErrorException(errorDescription);
        }

        byte commandIdentifier = data[3];

        checkThatCommandGroupAndIdAreValid(commandGroup, commandIdentifier);

        // Only bytes 4 and 5 are copied into a four-byte array, leaving its upper two bytes zero
        // to match the two status bytes that toByteArray writes.
        byte[] statusBytes = new byte[4];
        statusBytes[0] = data[4];
        statusBytes[1] = data[5];

        int status = ByteUtils.bytesToInt(
                ByteUtils.getSubByteArray(statusBytes, 0, statusBytes.length), true);

        // The payload is everything after the six header bytes and is empty when data is exactly
        // six bytes long.
        byte[] payloadData = new byte[data.length - STATIC_HEADER_SIZE];
        System.arraycopy(data, STATIC_HEADER_SIZE, payloadData, 0, data.length - STATIC_HEADER_SIZE);

        return new ApplicationResponseMessage(
                commandGroup, commandIdentifier, morePackets, status, payloadData);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        writeHeaderToStringBufferForDebug(buffer, "APP RESP");

        buffer.append("Status: 0x");
        buffer.append(Integer.toHexString(aStatus));
        buffer.append(" ");

        writePayloadToStringBufferForDebug(buffer, 60); //Should be plenty

        return buffer.toString();
    }
}
