package com.velnenor.cs.ma.fc.p2p.udp;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

/**
 * Transports messages over multicast UDP.
 */
public class MulticastTransport extends AbstractTransport {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final InetSocketAddress aGroupSocketAddress;
    private final InetAddress aGroupAddress;
    private final MulticastSocket aSocket;
    private final MulticastConfig aConfig;

    private final boolean aLoopbackEnabled;

    /**
     * @param config The multicast configuration to use
     * @throws IOException thrown if we don't manage to create or configure the socket or resolve the group
     */
    public MulticastTransport(MulticastConfig config) throws IOException {
        aConfig = config;

        final int portNbr = aConfig.getPortNbr();
        aSocket = new MulticastSocket(portNbr);
        // A TTL of 2 keeps multicast traffic within a router hop or so of the local network.
        aSocket.setTimeToLive(2);

        final int networkCheckInterval = aConfig.getNetworkCheckIntervalInMs();
        aLogger.debug("Setting read timeout=" + networkCheckInterval + "ms");
        // Limits how long receive blocks; readMessages treats a timeout as network loss and
        // rethrows it.
        aSocket.setSoTimeout(networkCheckInterval);

        // False means enable loop back
        aSocket.setLoopbackMode(false);
        // Read back because the socket may ignore the hint; loopback mode true means disabled.
        aLoopbackEnabled = !aSocket.getLoopbackMode();

        if (!aLoopbackEnabled) {
            aLogger.warn(P2PErrorCodes.EC_B2_00F,
                         "Failed to enable loop back, ping will not be used to monitor the group.");
        }

        // Resolved after the socket is created, so a bad group name throws and leaves that socket
        // open.
        aGroupAddress = InetAddress.getByName(aConfig.getGroupName());
        aGroupSocketAddress = new InetSocketAddress(aGroupAddress, portNbr);
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma.fc.p2p.udp.AbstractTransport#getSocket()
     */
    @Override
    protected DatagramSocket getSocket(){
        return aSocket;
    }

    /**
     * @return the loopbackEnabled
     */
    public boolean isLoopBackEnabled() {
        return aLoopbackEnabled;
    }

    /**
     * @return the groupAddress
     */
    public InetSocketAddress getGroupSocketAddress() {
        return aGroupSocketAddress;
    }

    /**
     * Joins multicast group
     *
     * @throws IOException If failed to join
     */
    public void joinGroup() throws IOException {
        aSocket.joinGroup(aGroupAddress);
    }

    /**
     * Close socket
     */
    @Override
    public void close() {
        try {
            // Leaving can fail when never joined or the network is down; the socket is closed
            // regardless.
            aSocket.leaveGroup(aGroupAddress);
        } catch (IOException e) {
            //Ignoring since we are closing anyway
            aLogger.debug("Got exception on close, ignoring it and continuing with close");
            aLogger.trace(e);
        }
        aSocket.close();
    }

}
