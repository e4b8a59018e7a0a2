package com.velnenor.cs.device.io.a2.protocol.command;

/**
 * Base class for all messages carried as data of A2 packets (application, CMP and PROTROM
 * messages).
 *
 * A message knows the A2 protocol id of the packets it travels in, and how to turn itself into
 * the bytes of the packet data. The connection hands both to the low level communication helper,
 * which wraps the bytes in a packet of that protocol.
 */
public abstract class Message {

    /** A2 protocol id of the packets carrying this message, e.g. 0x06 for application data. */
    private byte aProtocol;

    /**
     * Constructor.
     *
     * @param aProtocol
     *            A2 protocol id of the packets carrying this message.
     */
    protected Message(final byte aProtocol) {
        this.aProtocol = aProtocol;
    }

    /**
     * @return The A2 protocol id of the packets carrying this message.
     */
    public byte getProtocol() {
        return aProtocol;
    }

    /**
     * Converts this message to the data sent in one A2 packet.
     *
     * @return The packet data, without the A2 packet header and CRC.
     */
    public abstract byte[] toByteArray();
}
