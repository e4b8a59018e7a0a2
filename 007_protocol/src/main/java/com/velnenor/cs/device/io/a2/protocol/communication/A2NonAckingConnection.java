/*
 * Wraps a low-level communication helper as a connection that sends without acknowledgement and
 * turns each received packet into a message. Outgoing data goes straight to the helper with
 * sequence number zero. Incoming packets are read from the helper, checked for origin, and handed
 * by packet type to one of two message factories. Any other packet, including a null one, ends in
 * a logged RemoteErrorException.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.A2DataPacket;
import com.velnenor.cs.device.io.a2.protocol.command.A2Packet;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;

public class A2NonAckingConnection extends A2Connection {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Used for every A2DataPacket, whatever protocol byte it carried; the Protrom factory below
     * handles only A2ProtromPacket.
     */
    private MessageFactory aCmpMessageFactory = new ControlMessageFactory();
    private MessageFactory aProtromMessageFactory = new ProtromMessageFactory();

    /**
     * Instantiates a new non-acking A2 connection.
     *
     * @param lowLevelCommunicationHelper
     *            The low-level communication helper to use
     * @param remoteAdress
     *            the remote adress
     */
    public A2NonAckingConnection(LowLevelCommunicationHelper lowLevelCommunicationHelper, byte remoteAdress) {
        super(lowLevelCommunicationHelper, remoteAdress);
    }

    /**
     * Synchronized so that concurrent callers hand their packets to the helper one at a time.
     */
    @Override
    public synchronized void sendData(final byte[] data, final byte protocol, int timeoutTime) throws IOException {
        // Sequence number is not used in this protocol
        getLowLevelCommunicationHelper().sendData(data, getRemoteAdress(), protocol, (byte) 0);
    }

    @Override
    public Message receiveMessage(final int waitTime) throws IOException {
        // This may return null when the CRC check fails in the packet factory; a null packet skips
        // the address check and is rejected as a non-data packet below.
        A2Packet receivedPacket = getLowLevelCommunicationHelper().receivePacket(waitTime);
        if (receivedPacket != null) {
            checkRemoteAddressOfReceivedPacket(receivedPacket);
        }

        // Dispatch is by the packet's runtime class, not by its protocol byte.
        if (receivedPacket instanceof A2DataPacket) {
            A2DataPacket dataPacket = (A2DataPacket) receivedPacket;
            return aCmpMessageFactory.createMessage(dataPacket.getData());
        } else if (receivedPacket instanceof A2ProtromPacket) {
            A2ProtromPacket dataPacket = (A2ProtromPacket) receivedPacket;
            return aProtromMessageFactory.createMessage(dataPacket.getData());
        } else {
            String message = "Expected a data packet, got something else: " + receivedPacket;
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_01D, message);
            throw new RemoteErrorException(message);
        }
    }

    @Override
    public void checkRemoteAddressOfReceivedPacket(A2Packet receivedPacket) throws RemoteErrorException {
        byte origin = receivedPacket.getOrigin();
        // Packets from the Protrom interface address are accepted on any connection; all other
        // packets must come from this connection's remote address.
        if (origin != A2Constants.ADRESS_PROTROM_PROTOCOL && origin != getRemoteAdress()) {
            // Masking with 0xFF prints the byte as unsigned: origin 0xEE is -18 as a byte and
            // would print as ffffffee unmasked, but it prints as ee here.
            String message = "Got message with wrong origin, expected 0x"
                    + Integer.toHexString(getRemoteAdress() & 0xFF) + ", got 0x"
                    + Integer.toHexString(receivedPacket.getOrigin() & 0xFF);
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_01E, message);
            throw new RemoteErrorException(message);
        }
    }
}
