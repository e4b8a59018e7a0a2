package com.velnenor.cs.device.io.a2.protocol.communication;

/**
 * A factory for creating connections of different protocols.
 *
 */
interface A2ConnectionFactory {

    /**
     * Creates a connection.
     *
     * @param lowLevelCommunicationHelper
     *            Layer for encoding A2 packets.
     * @param protocol
     *            Protocol which will be used.
     * @param destinationAddress
     *            The remote address.
     */
    A2Connection createConnection(LowLevelCommunicationHelper lowLevelCommunicationHelper,
                                      byte protocol,
                                      byte destinationAddress);

}
