package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.A2DataPacket;
import com.velnenor.cs.device.io.a2.protocol.command.A2Packet;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;
import java.util.Set;

/**
 * A class that represents an Application Protocol connection between a device
 * and the loader over a given Transport. Every sent packet is acknowledged by
 * the remote side.
 *
 */
public class A2ApplicationProtocolConnection extends A2Connection {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private byte aInSequence;
    private byte aOutSequence;

    private Set<Byte> aSupportedCommandGroups;
    private MessageFactory aMessageFactory;

    /**
     * Constructor. Initializes the message factory to the default factory
     *
     */
    public A2ApplicationProtocolConnection(LowLevelCommunicationHelper lowLevelCommunicationHelper,
        byte destinationAddress) {
        super(lowLevelCommunicationHelper, destinationAddress);
        // A null set means the groups are not yet known, and isCommandGroupSupported then allows
        // every group.
        aSupportedCommandGroups = null;

        aMessageFactory = new ApplicationDataMessageFactory();

        // Both counters start at 0. Since getNextSequence never returns 0, the first packet sent
        // and the first packet expected both use sequence 1.
        this.resetSequenceCounters();
    }

    /**
     * Set the command groups supported.
     *
     * @param supportedCommandGroups
     *            The set of supported command groups
     */
    public void setSupportedCommandGroups(Set<Byte> supportedCommandGroups) {
        aSupportedCommandGroups = supportedCommandGroups;
    }

    /**
     * Check if the message command group is supported.
     *
     * @param commandGroup
     *            The command group to check
     *
     * @return true if group is supported or the command groups is not yet retrieved,
     *         false is not supported
     */
    protected boolean isCommandGroupSupported(byte commandGroup) {
        if (aSupportedCommandGroups == null) {
            return true;
        }
        return aSupportedCommandGroups.contains(commandGroup);
    }

    /**
     * Set the message factory that this connection shall use to create messages of received raw data.
     *
     * @param messageFactory the messageFactory to set
     */
    public void setMessageFactory(MessageFactory messageFactory) {
        aMessageFactory = messageFactory;
    }

    @Override
    public synchronized void sendData(byte[] data, byte protocol, int ackTimeoutInMilliseconds) throws IOException {
        // The out counter only advances once the matching ACK arrives. If sending fails, or the
        // ACK is never received, the next call reuses the same sequence number.
        byte sequenceNumber = getNextSequence(getOutSequence());

        getLowLevelCommunicationHelper().sendData(data, getRemoteAdress(),
            protocol, sequenceNumber);

        boolean rightAckReceived = false;
        // ACKs with a wrong sequence number are logged and skipped, and the loop waits for another
        // packet. Any packet that is not an ACK, or that comes from the wrong origin, ends the
        // send with an exception. Each wait uses the full timeout again, so the total time has no
        // upper bound.
        while (!rightAckReceived) {
            A2Packet packet = getLowLevelCommunicationHelper()
                .receivePacket(ackTimeoutInMilliseconds);

            if (packet != null) {
                checkRemoteAddressOfReceivedPacket(packet);
            }

            if (!(packet instanceof A2AckPacket)) {
                String message = "Expected an ACK packet, got something else: "
                    + packet;
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_004, message);
                throw new RemoteErrorException(message);
            }
            A2AckPacket ackPacket = (A2AckPacket) packet;
            if (ackPacket.getSequence() == sequenceNumber) {
                // increase the sequence counter if the correct ack
                // was received
                increaseOutSequence();
                rightAckReceived = true;

            } else {
                String message = "Out of sequence ACK received, got " + (ackPacket.getSequence() & 0x0ff)
                    + "(0x" + Integer.toHexString(ackPacket.getSequence() & 0x0ff)
                    + ") expected " + (sequenceNumber & 0x0ff)
                    + " (0x" + Integer.toHexString(sequenceNumber & 0x0ff)
                    + "), connection: "
                    + getDebugIdAsString();
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_005, message);
            }
        }
    }

    @Override
    public Message receiveMessage(int receiveTimeoutInMilliseconds) throws IOException {
        Message message = null;
        // Data packets that are out of sequence are ignored and not acknowledged, and the loop
        // keeps waiting. Only the expected sequence number produces a message, an in-counter
        // increase and an ACK.
        while (message == null) {
            A2Packet packet = getLowLevelCommunicationHelper().receivePacket(
                    receiveTimeoutInMilliseconds);

            if (packet != null) {
                checkRemoteAddressOfReceivedPacket(packet);
            }

            if (!(packet instanceof A2DataPacket)) {
                    String msg = "Expected a data packet, got something else: "
                            + packet;
                    aLogger.warn(A2ProtocolErrorCodes.EC_F7_002, msg);
                    throw new RemoteErrorException(msg);
            }

            A2DataPacket dataPacket = (A2DataPacket) packet;

            byte expectedSequenceNumber = getNextSequence(getInSequence());
            byte sequenceNumber = dataPacket.getSequence();
            byte[] data = dataPacket.getData();
            if (sequenceNumber == expectedSequenceNumber) {
                // The message is created before the counter is increased and the ACK is sent. If
                // createMessage throws, the packet stays unacknowledged and the sequence is
                // unchanged.
                message = aMessageFactory.createMessage(data);
                // increase the sequence counter if the data packet was correct
                increaseInSequence();
                // Acknowledge the right sequence number
                getLowLevelCommunicationHelper().sendAck(getRemoteAdress(),
                        sequenceNumber);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Received packet out of sequence ignored, got 0x")
                        .append(Integer.toHexString(sequenceNumber & 0x0ff))
                        .append(", expected 0x")
                        .append(Integer.toHexString(expectedSequenceNumber & 0x0ff))
                        .append(", protocol is 0x")
                        .append(Integer.toHexString(dataPacket.getProtocol() & 0x0ff))
                        .append(", data length is " + data.length)
                        .append(", connection is " + getDebugIdAsString())
                        .append(", first bytes are <");
                // At most 10 data bytes go into the log. Shorter data is logged whole.
                int numberOfBytesToAppend = 10;
                int index = 0;
                while (index < numberOfBytesToAppend && index < data.length) {
                    sb.append(Integer.toHexString(data[index] & 0x0ff) + " ");
                    index++;
                }
                sb.append(">");
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_003, sb.toString());
            }
        }
        return message;
    }

    /**
     * Reset the in and out sequence counters to zero for this
     * connection.
     */
    public void resetSequenceCounters() {
        aInSequence = 0;
        aOutSequence = 0;
    }

    /**
     * Get the current in sequence counter for this connection.
     *
     * @return The current value
     */
    public byte getInSequenceCounter() {
        return aInSequence;
    }

    /**
     * Get the current out sequence counter for this connection.
     *
     * @return The current value
     */
    public byte getOutSequenceCounter() {
        return aOutSequence;
    }

    /**
     * Set the sequence counters for the connection.
     *
     * @param inCounter The current value for the in counter
     * @param outCounter The current value for the out counter
     */
    public void setSequenceCounters(byte inCounter, byte outCounter) {
        // These values are the last sequence numbers used, not the next ones. The next packet uses
        // getNextSequence of each value.
        aInSequence = inCounter;
        aOutSequence = outCounter;
    }

    private synchronized byte increaseInSequence() {
        byte result = getNextSequence(getInSequence());
        setInSequence(result);
        return result;
    }

    /**
     * Increase the sequence number according to the rules.
     *
     * @param sequence The current sequence number
     *
     * @return The next sequence number
     */
    public static byte getNextSequence(byte sequence) {
        // Sequence numbers run 1..255 and then wrap to 1, skipping 0. For example, 0xFF (-1 as a
        // byte) gives 1, and 0 gives 1.
        int result = (sequence & 0x0FF) + 1;
        if (result > 0x0FF) {
            result = 1;
        }
        return (byte) result;
    }

    private synchronized byte increaseOutSequence() {
        byte result = getNextSequence(getOutSequence());
        setOutSequence(result);
        return result;
    }

    private byte getInSequence() {
        return aInSequence;
    }

    private synchronized void setInSequence(byte inSequence) {
        aInSequence = inSequence;
    }

    private byte getOutSequence() {
        return aOutSequence;
    }

    private synchronized void setOutSequence(byte outSequence) {
        aOutSequence = outSequence;
    }
}
