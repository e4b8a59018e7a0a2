package com.velnenor.cs.device.io.a2.protocol.communication;

import com.velnenor.cs.ma.fc.device.channel.ChannelRemovalListener;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class that creates new connections or returns already created
 * connections.
 *
 */
public class A2ConnectionHelper extends ChannelRemovalListener {

    /** Singleton instance of the Connection helper. */
    private static A2ConnectionHelper aInstance;

    /** For tracking of all created connections. */
    private Map<ConnectionMapKey, A2Connection> aConnections;

    /**
     * The main entrance for a connection object. Use this method for getting a
     * connection object for use when communicating with a single remote device.
     *
     * @param channel
     *            The GenericChannel to be used for the connection
     * @param protocol
     *            The ProtocolId to be used for the connection
     * @param remoteAddress
     *            The remote address to be contacted
     * @return The connection object to be used when address and protocol
     *         combination is valid
     */
    synchronized public A2Connection getConnection(GenericChannel channel, byte protocol, byte remoteAddress) {
        if (protocol == 7) {
            int marker = 6;
        }

        // Keys match on channel, protocol and address, so each such triple shares one cached
        // connection and its sequence counters.
        ConnectionMapKey key = new ConnectionMapKey(channel, protocol, remoteAddress);
        if (!aConnections.containsKey(key)) {
            // Each new connection gets its own LowLevelCommunicationHelper, created with 0 as its
            // second argument.
            LowLevelCommunicationHelper lowLevelCommunicationHelper = new LowLevelCommunicationHelper(channel, (byte) 0);

            A2Connection connection = new A2ConnectionFactoryImpl().createConnection(lowLevelCommunicationHelper,
                                                                                         protocol,
                                                                                         remoteAddress);

            aConnections.put(key, connection);
        }
        return aConnections.get(key);
    }

    /**
     * Constructor.
     */
    private A2ConnectionHelper() {
        aConnections = new HashMap<A2ConnectionHelper.ConnectionMapKey, A2Connection>();
    }

    /**
     * Get the one and only instance of the singleton class.
     *
     * @return the instance of the singleton class.
     */
    synchronized public static A2ConnectionHelper getInstance() {
        if (aInstance == null) {
            aInstance = new A2ConnectionHelper();
        }
        return aInstance;
    }

    /**
     * Only keys built from the protocol and address arrays in A2Constants are removed. A
     * connection cached under any other pair stays in the map. This method synchronizes on
     * the instance, as getConnection does.
     */
    synchronized public void channelRemovedEvent(GenericChannel channel) {
        for (int j = 0; j < A2Constants.ALL_PROTOCOL_ARRAY.length; j++) {
            for (int i = 0; i < A2Constants.ALL_REMOTE_ADDRESS_ARRAY.length; i++) {
                ConnectionMapKey key = new ConnectionMapKey(channel,
                    A2Constants.ALL_PROTOCOL_ARRAY[j],
                    A2Constants.ALL_REMOTE_ADDRESS_ARRAY[i]);
                aConnections.remove(key);
            }
        }
    }

    private static class ConnectionMapKey {

        private GenericChannel aChannel;
        private byte aProtocol;
        private byte aDestinationAddress;

        protected ConnectionMapKey(GenericChannel channel, byte protocol, byte destinationAddress) {
            aChannel = channel;
            aProtocol = protocol;
            aDestinationAddress = destinationAddress;
        }

        @Override
        public int hashCode() {
            // The hash uses only the channel, so keys on the same channel collide, and equals
            // tells them apart. Any change to equals must keep the hash consistent with it.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((aChannel == null) ? 0 : aChannel.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ConnectionMapKey other = (ConnectionMapKey) obj;
            if (aChannel == null) {
                if (other.aChannel != null) {
                    return false;
                }
            } else if (!aChannel.equals(other.aChannel)) {
                return false;
            }
            if (aDestinationAddress != other.aDestinationAddress) {
                return false;
            }
            if (aProtocol != other.aProtocol) {
                return false;
            }
            return true;
        }

    }
}
