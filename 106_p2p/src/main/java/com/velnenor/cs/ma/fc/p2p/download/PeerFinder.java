package com.velnenor.cs.ma.fc.p2p.download;

import com.velnenor.cs.ma.fc.p2p.udp.MessageListener;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Interface used to find what peer has a specific file
 */
public interface PeerFinder extends MessageListener
{
    /**
     * Call to start the P2P service.
     * @throws IOException in case of I/O failure
     */
    void start() throws IOException;

    /**
     * Call to stop the P2P service.
     */
    void stop();

    /**
     * Are we ready to perform a P2P lookup
     * @return true if P2P can be used.
     */
    boolean isReady();

    /**
     * Mark a peer as not available due to some failure.
     * @param pPeerServer the address of the peer server.
     */
    void blacklistPeer(InetSocketAddress pPeerServer);

    /**
     * Searches for a peer having the file with the given fileId,
     * using the WiFi group the client is connected to.
     * @param pFileId the fileId, as provided in a locator
     * @return information about the peer having the file, otherwise null
     */
    PeerInfo findPeer( String pFileId );
}
