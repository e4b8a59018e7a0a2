package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.A2DataPacket;
import com.velnenor.cs.device.io.a2.protocol.command.A2Packet;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;

/**
 * Helper class of the A2 protocol. It contains methods for sending and receiving
 * A2 packets over the wire. It also has default handling of the "magic byte"
 * which separates each packet which are expected to be on the A2 protocol wire.
 *
 */
public class LowLevelCommunicationHelper
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private StreamingChannel aChannel;
    private byte aLocalHost;

    /**
     * Creates a new instance.
     * @param aChannel the channel
     * @param aLocalHost the local host address
     */
    protected LowLevelCommunicationHelper(GenericChannel aChannel, byte aLocalHost)
    {
        this.aChannel = aChannel.getSubChannel(StreamingChannel.class);
        this.aLocalHost = aLocalHost;
    }

    /**
     * Sends data to the remote host.
     * @param aData the data to send
     * @param aHost the remote host address
     * @param aProtocol the protocol of the data
     * @param aOpCode the operation code
     * @throws IOException
     *             thrown exception is any.
     */
    public synchronized void sendData(byte[] aData, byte aHost, byte aProtocol, byte aOpCode) throws IOException
    {
        A2Packet data;

        // 0xFB is the PROTROM protocol
        if (aProtocol == (byte) 0xFB)
        {
            // PROTROM packets carry no source, destination or opcode, so the host and opcode
            // arguments are ignored on this path.
            data = new A2ProtromPacket(aData);
        }
        else
        {
            // Every other protocol is wrapped in a data packet addressed from this peer's own host
            // byte to the given remote host.
            data = new A2DataPacket(aData, getLocalAddress(), aHost,
                aProtocol, aOpCode);
        }

        sendPacket(data);
    }

    /**
     * Sends an ACK to the remote host.
     *
     * @throws IOException
     *             thrown exception is any.
     */
    public synchronized void sendAck(byte aHost, byte aSequence) throws IOException
    {
        sendPacket(new A2AckPacket(getLocalAddress(), aHost, aSequence));
    }

    /**
     * Sends a packet to the remote host.
     *
     * @throws IOException
     *             thrown exception is any.
     */
    private synchronized void sendPacket(A2Packet packet) throws IOException
    {
        if (aLogger.isTraceEnabled())
        {
            aLogger.trace("A2 data out: " + packet.toString());
        }
        // Both send methods and this one are synchronized on the same instance, so a whole packet
        // is written before another packet can start.
        aChannel.writeBytes(packet.toByteArray());
    }

    /**
     * @return this is the host byte which represents this peer.
     */
    private byte getLocalAddress()
    {
        return aLocalHost;
    }

    /**
     * Reads bytes from the channel and converts them into an A2Packet.
     * The method blocks until it has received enough data to build a packet.
     *
     * @param aTimeout the read timeout
     * @return the packet
     * @throws IOException
     *             if the remote host closes the connection or a time
     *             out occurs or an I/O error occurs for some other reason.
     */
    public A2Packet receivePacket(int aTimeout) throws IOException
    {
        // The timeout is set on the shared channel before any byte is read, so it covers both the
        // magic-byte search and the packet body read by the factory.
        aChannel.setReadTimeout(aTimeout);

        // The factory assumes the channel is positioned just after the magic byte; skipping this
        // step would make it parse the separator as packet content.
        findAndConsumeMagicByte(aChannel);

        final A2Packet a2Packet = A2PacketFactory.createPacket(aChannel);
        if (aLogger.isTraceEnabled())
        {
            aLogger.trace("A2 packet in: " + a2Packet.toString());
        }
        return a2Packet;
    }

    /**
     * Read and consume bytes from the provided {@code aChannel} until all
     * leading bytes up until and including the 'magic byte' have been removed.
     * A warning is logged if any bytes had to be discarded before the
     * 'magic byte' was found.
     *
     * @param aChannel the channel to read from.
     * @throws IOException if an I/O error occurs.
     */
    private static void findAndConsumeMagicByte(StreamingChannel aChannel) throws IOException
    {
        byte receivedByte = (byte) 0x00;
        int bytesRead = 0;
        StringBuilder discardedBytesStringBuilder = new StringBuilder();

        // Reads one byte at a time and blocks until 0xAA arrives, so a peer that never sends it
        // ends the loop only through the read timeout or an IOException.
        while (receivedByte != (byte) 0xAA)
        {
            receivedByte = aChannel.readBytes(1)[0];
            bytesRead++;

            if (receivedByte != (byte) 0xAA)
            {
                final int maxNbrOfBytesToDiscardInLogMessageString = 100;
                // Only the first 99 discarded bytes are written out in hex; the 100th adds "...",
                // and later ones are counted but not logged, which keeps the warning a bounded
                // size.
                if (bytesRead < maxNbrOfBytesToDiscardInLogMessageString)
                {
                    discardedBytesStringBuilder.append(
                            Integer.toHexString(receivedByte & 0xFF) + " ");
                }
                else if (bytesRead == maxNbrOfBytesToDiscardInLogMessageString)
                {
                    discardedBytesStringBuilder.append("...");
                }
            }
        }

        // bytesRead includes the magic byte itself, so a value of 1 means nothing was discarded.
        // For example, reading 3 junk bytes and then 0xAA gives bytesRead 4 and a warning that
        // reports 3.
        if (bytesRead != 1)
        {
            final String errorMsg =
                "Had to read and throw away " + (bytesRead - 1)
                    + " byte(s) before finding the 'magic byte':"
                    + discardedBytesStringBuilder.toString();
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_008, errorMsg);
        }
    }
}
