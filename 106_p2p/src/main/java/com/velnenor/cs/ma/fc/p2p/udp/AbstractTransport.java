/*
 * Sends and receives messages as UDP datagrams over a socket that the subclass supplies through
 * getSocket. Sending encodes the Properties to XML bytes with PropertiesCoder. Receiving fills one
 * shared buffer, decodes only the bytes the packet filled, and adds the sender's host address to
 * the decoded contents under the Address key.
 */
package com.velnenor.cs.ma.fc.p2p.udp;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.p2p.message.MessageKeys;
import com.velnenor.cs.ma.fc.p2p.message.PropertiesCoder;
import com.velnenor.cs.ma.fc.p2p.message.ReceivedMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * Works as super class for the Transport implementation(s)
 */
abstract class AbstractTransport implements MessageSender {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Every receive reuses this one buffer, so receiveMessage is synchronized to stop a second
     * caller from overwriting it while decoding is still in progress.
     */
    private final byte[] aReceiveBuffer = new byte[MAX_PACKET_SIZE];
    protected static final int MAX_PACKET_SIZE = 65000;


    /* (non-Javadoc)
     * @see com.velnenor.cs.ma.fc.p2p.udp.MessageSender#sendMessage(java.net.InetSocketAddress, java.util.Properties)
     */
    @Override
    public void sendMessage(InetSocketAddress address, Properties messageContents) throws IOException {

        byte[] bytesToSend = PropertiesCoder.encodeAsBytes(messageContents);
        // A null result means encoding failed and PropertiesCoder has already logged it, so the
        // message is dropped and the caller gets no exception.
        if (bytesToSend != null) {
            DatagramPacket packet = new DatagramPacket(bytesToSend, bytesToSend.length, address);
            getSocket().send(packet);
        }
    }

    /**
     * @return Socket to use for sending and receiving data.
     */
    abstract DatagramSocket getSocket();

    /**
     * Receives and decodes one message, adding the sender's address to its contents.
     *
     * @throws IOException
     */
    protected synchronized ReceivedMessage receiveMessage() throws IOException {

        DatagramPacket packet = new DatagramPacket(aReceiveBuffer, MAX_PACKET_SIZE);

        getSocket().receive(packet);

        // Only these bytes belong to this packet; decoding the full buffer would also read
        // leftover bytes from an earlier, longer packet.
        final int length = packet.getLength();

        Properties messageReceived = PropertiesCoder.decodeBytes(packet.getData(), length);
        // put replaces any Address value the peer sent, so listeners always see the address taken
        // from the packet.
        messageReceived.put(MessageKeys.ADDRESS, packet.getAddress().getHostAddress());

        ReceivedMessage receivedMessage = new ReceivedMessage(messageReceived, packet.getAddress());
        if (aLogger.isTraceEnabled()) {
            aLogger.trace("Received P2P message: " + receivedMessage);
        }
        return receivedMessage;
    }
}
