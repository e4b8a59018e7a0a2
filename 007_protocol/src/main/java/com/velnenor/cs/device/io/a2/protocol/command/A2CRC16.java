package com.velnenor.cs.device.io.a2.protocol.command;

/**
 * Class that implements the CRC16 algorithm used in A2 protocol.
 *
 * CRC is calculated by taking the <code>update</code> calls as consecutive bytes of a stream.
 * CRC is calculated including the start-of-frame character of the packet.
 *
 */
public class A2CRC16 {
    /* The current calculated CRC value. */
    private short aCrc = 0;

    /**
     * Reads the byte array and updates the calculated crc value bytewise.
     * @param packet: the byte array to be read.
     */
    public void update(final byte[] packet) {
        for (int i = 0; i < packet.length; i++) {
            update(packet[i]);
        }
    }

    /**
     * Updates the calculated crc according to the given byte.
     * @param x: the byte to update crc by.
     */
    protected void update(byte x) {
        // The byte is sign-extended before the shift, so only its low 8 bits survive in the high
        // byte of the short register; the polynomial 0x1021 is applied MSB-first, once per bit.
        aCrc ^= (x << 8);
        byte i = 8;
        do {
            // Bit 15 is tested before shifting because it is the bit that falls out; when set, the
            // shifted value is reduced by 0x1021.
            if((aCrc & 0x8000) != 0) {
                aCrc = (short) ((aCrc << 1) ^ 0x1021);
            } else {
                aCrc = (short) (aCrc << 1);
            }
        } while(--i > 0);
    }

    /**
     * Returns the calculated crc value.
     * @return the calculated CRC value.
     */
    public short getCrc() {
        return aCrc;
    }
}
