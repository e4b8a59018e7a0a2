/*
 * Maps a protocol byte, and for one protocol also the destination address, to a new connection
 * object, or rejects the pair by logging a warning and throwing.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;

/**
 * A factory for creating connections of different protocols.
 *
 */
class A2ConnectionFactoryImpl implements A2ConnectionFactory {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public A2ConnectionFactoryImpl() {}

    /**
     * Creates a connection.
     *
     * @param lowLevelCommunicationHelper
     *            Layer for encoding A2 packets.
     * @param protocol
     *            Protocol which will be used.
     * @param destinationAddress
     *            The remote address.
     *
     * @return the created connection
     */
    @Override
    public A2Connection createConnection(LowLevelCommunicationHelper lowLevelCommunicationHelper, byte protocol,
        byte destinationAddress) {
        aLogger.debug("Creating connection to address 0x"
            + Integer.toHexString(destinationAddress & 0x0FF) + ", protocol 0x"
            + Integer.toHexString(protocol & 0x0FF));
        A2Connection connection = null;
        // Protocol 6 gives an A2ApplicationProtocolConnection, and protocol 1 gives an
        // A2NonAckingConnection for any address.
        switch (protocol) {
        case 6:
            connection = new A2ApplicationProtocolConnection(lowLevelCommunicationHelper, destinationAddress);
            break;
        case 1:
            connection = new A2NonAckingConnection(lowLevelCommunicationHelper, destinationAddress);
            break;
        // Protocol -5 (0xFB) is accepted only with address -18 (0xEE); for any other address the
        // break inside the if is skipped, control falls through into default, and connection stays
        // null.
        case -5:
            if (destinationAddress == -18) {
                connection = new A2NonAckingConnection(lowLevelCommunicationHelper, destinationAddress);
                break;
            }
        default:
            // Other combinations are rejected below
            break;
        }
        // Every unmatched pair ends here; the hex text masks with 0xFF, so protocol -5 with
        // address 0x10 reports "10, fb", and the caller gets an IllegalArgumentException rather
        // than null.
        if (connection == null) {
            String error = "Unable to create connection: "
                + "Illegal combination of address and protocol: "
                + Integer.toHexString(destinationAddress & 0x0FF) + ", " + Integer.toHexString(protocol & 0x0FF);
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_00F, error);
            throw new IllegalArgumentException(error);
        }
        return connection;
    }

}
