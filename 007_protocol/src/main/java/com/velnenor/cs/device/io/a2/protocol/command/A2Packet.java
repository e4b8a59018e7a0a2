package com.velnenor.cs.device.io.a2.protocol.command;

import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class for A2 packets.
 *
 * All protocol packets consist mostly of statically sized fields
 * and also a varying amount of fields with unknown size.
 * Varying size fields are marked with (D).
 *
 * Start of Frame                  0xAA          (1 byte(s))
 * Protocol ID                                   (1 byte(s))
 * Origin ID                                     (1 byte(s))
 * Destination ID                                (1 byte(s))
 * Sequence No                                   (1 byte(s))
 * --------------------------------------------------------
 * Dynamic data(D)
 * CRC                                           (2 bytes)
 * -------------------------------------------------------
 *
 * Note that the Start of Frame is included when computing CRC.
 *
 */
public abstract class A2Packet {
    /* Start-of-frame byte. */
    public static final byte HEADER_PATTERN_BYTE = (byte) 0xAA;

    /**
     * Protocol, origin, destination and sequence; the start-of-frame byte is written separately
     * and is not counted here.
     */
    private static final int STATIC_HEADER_LENGTH = 4;

    private byte aOrigin;
    private byte aDestination;
    private byte aProtocol;
    private byte aSequence;

    /**
     * Creates an A2Packet.
     *
     * @param aOrigin Id of origin of the packet.
     * @param aDestination Id of destination of the packet.
     * @param aProtocol Type of the packet.
     * @param aSequence Sequence number of the packet.
     */
    public A2Packet(final byte aOrigin, final byte aDestination, final byte aProtocol, final byte aSequence) {
        super();

        this.aOrigin = aOrigin;
        this.aDestination = aDestination;
        this.aProtocol = aProtocol;
        this.aSequence = aSequence;
    }

    /**
     * Returns the destination id of this packet.
     * @return destination id
     */
    public byte getDestination() {
        return aDestination;
    }

    /**
     * Returns the origin id of this packet.
     * @return origin id
     */
    public byte getOrigin() {
        return aOrigin;
    }

    /**
     * Returns the protocol id of this packet.
     * @return protocol id.
     */
    public byte getProtocol() {
        return aProtocol;
    }

    /**
     * Returns the sequene number of this packet.
     * @return sequence number.
     */
    public byte getSequence() {
        return aSequence;
    }

    /**
     * Converts this object to a byte array.
     * @return byte[] representation of this object.
     */
    public byte[] toByteArray() {
        byte[] header = getStaticHeader();
        byte[] data = getDynamicData();
        // Computed over the same header and dynamic data written below, so getDynamicData must
        // return identical bytes on each call.
        short crc = getCrc();

        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(msg);

        try {
            // Start-of-frame goes first and is also the first byte fed to the CRC in getCrc.
            out.write(HEADER_PATTERN_BYTE);
            out.write(header);
            out.write(data);
            // CRC is appended big-endian and covers every byte before it, including the
            // start-of-frame.
            out.write(ByteUtils.shortToBytes(crc, true));

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        return msg.toByteArray();
    }

    /**
     * @return Calculated 2 byte CRC value for this packet.
     */
    public short getCrc() {
        A2CRC16 calculator = new A2CRC16();

        // The CRC must include the start-of-frame byte before the header to match the receiver's
        // calculation.
        calculator.update(HEADER_PATTERN_BYTE);
        calculator.update(getStaticHeader());
        calculator.update(getDynamicData());

        return calculator.getCrc();
    }

    /**
     * Retrieves the static header section of the packet.
     *
     * @return byte array holding the static header section.
     */
    private byte[] getStaticHeader() {
        byte header[] = new byte[STATIC_HEADER_LENGTH];

        // Field order here is protocol, origin, destination, sequence, which is the wire order
        // after the start-of-frame.
        header[0] = getProtocol();
        header[1] = getOrigin();
        header[2] = getDestination();
        header[3] = getSequence();

        return header;
    }

    /**
     * Method for retrieving the dynamic data section of the packet,
     * that is those fields whose size may vary.
     *
     * @return byte array holding the contents of those fields.
     */
    public abstract byte[] getDynamicData();

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();

        s.append(ByteUtils.byteToHexString(aProtocol) + "(");

        // Masked to 0..255 so case 0xfb matches a negative byte value.
        switch (aProtocol & 0xff) {
        case 6:
            s.append("App");
            break;
        case 7:
            s.append("App ACK");
            break;
        case 0xfb:
            s.append("PROTROM");
            break;
        case 1:
            s.append("CMP");
            break;
        default:
            s.append("?");
            break;
        }

        s.append(") protocol, ");

        /* PROTROM packets have no defined origin/destination. */
        if (aProtocol != (byte) 0xfb) {
            s.append("from " + ByteUtils.byteToHexString(aOrigin) + "(");
            switch (aOrigin) {
            case (byte) 0x00:
                s.append("PC");
                break;
            case (byte) 0x01:
                s.append("ME Acc");
                break;
            case (byte) 0x02:
                s.append("ME App");
                break;
            default:
                s.append("?");
                break;
            }
            s.append(") to " + ByteUtils.byteToHexString(aDestination) + "(");
            switch (aDestination) {
            case (byte) 0x00:
                s.append("PC");
                break;
            case (byte) 0x01:
                s.append("ME Acc");
                break;
            case (byte) 0x02:
                s.append("ME App");
                break;
            default:
                s.append("?");
                break;
            }
            s.append(")");
        }

        s.append(", Seq " + ByteUtils.byteToHexString(aSequence));

        // Encodes the whole packet, including its CRC, on every call; output is truncated by
        // bytesToHexString's limit of 40.
        s.append(", Data: '" + ByteUtils.bytesToHexString(this.toByteArray(), 40) + "'");

        return s.toString();
    }

}
