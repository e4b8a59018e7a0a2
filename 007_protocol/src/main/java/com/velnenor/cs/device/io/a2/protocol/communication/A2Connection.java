package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.A2Packet;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.io.IOException;

/**
 * Systems Connection abstract.
 *
 */
public abstract class A2Connection {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Each connection starts at 2010 bytes. setMaximumPacketSize changes only that one connection.
     */
    private static final int MAXIMUM_PACKET_SIZE_DEFAULT = 2010;

    private LowLevelCommunicationHelper aLowLevelCommunicationHelper;
    private byte aRemoteAddress;
    private int aMaximumPacketSize = MAXIMUM_PACKET_SIZE_DEFAULT;

    private int aDebugId;
    private static int aGlobalDebugIdCounter = 0;

    /**
     * Creates a connection.
     *
     * @param lowLevelCommunicationHelper
     *            The low level communication helper.
     * @param remoteAddress
     *            The remote address.
     */
    protected A2Connection(LowLevelCommunicationHelper lowLevelCommunicationHelper, byte remoteAddress) {
        aLowLevelCommunicationHelper = lowLevelCommunicationHelper;
        aRemoteAddress = remoteAddress;

        // The lock on the class keeps debug ids unique across threads that create connections at
        // the same time. Ids start at 0 and are never reused.
        synchronized (A2Connection.class) {
            aDebugId = aGlobalDebugIdCounter++;
        }
        aLogger.debug("Connection '" + getDebugIdAsString() + "' created.");
    }

    /**
     * Get the low level communication helper.
     *
     * @return the aLowLevelCommunicationHelper
     */
    public LowLevelCommunicationHelper getLowLevelCommunicationHelper() {
        return aLowLevelCommunicationHelper;
    }

    public byte getRemoteAdress() {
        return aRemoteAddress;
    }

    public int getMaximumPacketSize() {
        return aMaximumPacketSize;
    }

    /**
     * Set maximum packet size.
     *
     * @param maximumPacketSize
     *            new maximum packet size in bytes
     */
    public void setMaximumPacketSize(int maximumPacketSize) {
        aLogger.debug("Maximum packet size for connection changed to " + maximumPacketSize
            + " byte(s). Remote: " + aRemoteAddress);
        aMaximumPacketSize = maximumPacketSize;
    }

    /**
     * Send data over the connection. Exceptions thrown if data could not
     * be sent via underlying channel.
     *
     * @param data
     *            data to send.
     * @param protocol
     *            Protocol used for communication.
     * @param timeout
     *            Timeout for the data transfer in milliseconds.
     *
     * @throws IOException Exception thrown on send error
     * @throws ChannelException Exception thrown on send error
     */
    public abstract void sendData(byte[] data, byte protocol, int timeout) throws ChannelException, IOException;

    /**
     * Send a message over the connection. Exceptions are thrown, if data could not
     * be sent via underlying channel.
     *
     * @param message
     *            The message to send.
     * @param timeout
     *            Timeout for the message transfer in milliseconds.
     *
     * @throws IOException
     *             Exception thrown on send error
     */
    public void sendMessage(Message message, int timeout) throws IOException {
        if (aLogger.isTraceEnabled()) {
            aLogger.trace("A2 send: " + message);
        }
        // The message protocol byte is passed to sendData with the serialized bytes.
        sendData(message.toByteArray(), message.getProtocol(), timeout);
    }

    /**
     * A method for reading incoming messages over a connection. This method
     * blocks until a message is received or a timeout occurs. The message is
     * at this stage returned to the upper level.
     *
     * @param receiveTimeoutInMilliseconds
     *            The time in milliseconds until timeout.
     *
     * @return The <code>Message</code> that was received.
     *
     * @throws IOException
     *             Thrown if the incoming data did not folow protocol.
     */
    public abstract Message receiveMessage(int receiveTimeoutInMilliseconds) throws IOException;

    /**
     * Checks that the received A2 packet comes from the correct destination.
     *
     * @param packet
     *            Packet to check.
     *
     * @throws ProtocolException
     *            on protocol error.
     * @throws RemoteErrorException
     *            on protocol error.
     */
    public void checkRemoteAddressOfReceivedPacket(A2Packet packet) throws ProtocolException, RemoteErrorException {
        // Any packet whose origin is not this connection's remote address ends the operation with
        // a RemoteErrorException. It is not skipped.
        if (packet.getOrigin() != getRemoteAdress()) {
            String message = "Got message with wrong origin, expected 0x"
                    + Integer.toHexString(getRemoteAdress() & 0x0ff) + ", got 0x"
                    + Integer.toHexString(packet.getOrigin() & 0x0ff);
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_00E, message);
            throw new RemoteErrorException(message);
        }
    }

    /**
     * Get the debug id as a string, to be used when logging.
     */
    protected String getDebugIdAsString() {
        // The format is "<debug id>:0x<remote address in hex>". For example, id 3 with address -18
        // gives "3:0xee".
        return aDebugId + ":0x" + Integer.toHexString(aRemoteAddress & 0x0ff);
    }
}
