package com.velnenor.cs.device.io.a2.protocol.communication;

/**
 * Constant values must stay distinct within each group, since the packet factory switches on the
 * protocol byte and the connection compares address bytes.
 */
public interface A2Constants {
    /** The remote address for all PC originated packets. */
    static final byte ALL_REMOTE_ADDRESS_ARRAY[] = createAllRemoteAddressArray();

    /** Array with all protocols. */
    static final byte ALL_PROTOCOL_ARRAY[] = {
            A2Constants.PROTOCOL_APPLICATION_ACK, A2Constants.PROTOCOL_APPLICATION_DATA,
            A2Constants.PROTOCOL_CMP, A2Constants.PROTOCOL_PROTROM };

    /** The access protocol. */
    static final byte PROTOCOL_CMP = 0x01;

    /** The protocol used when downloading data. */
    static final byte PROTOCOL_PROTROM = (byte) 0xFB;

    /** The application data protocol. */
    static final byte PROTOCOL_APPLICATION_DATA = 0x06;

    /** The application acknowledge protocol. */
    static final byte PROTOCOL_APPLICATION_ACK = 0x07;

    /** The PC address. */
    static final byte ADRESS_PC = 0x00;

    /** The ME access CPU. */
    static final byte ADRESS_ME_ACCESS_CPU = 0x01;

    /** The ME app CPU. */
    static final byte ADRESS_ME_APPLICATION_CPU = 0x02;

    /** The address of the ME protocol interface. */
    static final byte ADRESS_PROTROM_PROTOCOL = (byte) 0xEE;

    /**
     * Creates an array with all address.
     *
     * @return the byte[]
     */
    static byte[] createAllRemoteAddressArray() {
        // The PC address is included alongside the device addresses, so the array covers every
        // endpoint, not only remote ones. The field above is initialized through this method, so a
        // static field referenced here that is declared later still resolves, because interface
        // constants are compile-time values.
        return new byte[] { A2Constants.ADRESS_ME_ACCESS_CPU, A2Constants.ADRESS_ME_APPLICATION_CPU,
                A2Constants.ADRESS_PC, A2Constants.ADRESS_PROTROM_PROTOCOL };
    }
}
