package com.velnenor.cs.ma.fc.p2p.download;

import java.net.InetSocketAddress;

/**
 * This class contains information about a peer which can download a file.
 *
 */
public class PeerInfo {
    /**
     * Immutable result of a successful peer search. The constructor is package-private.
     */
    private final InetSocketAddress aInetSocketAddress;
    /**
     * When true, PeerFileDownloader refuses the download, since only the compressed variant's
     * checksum is known.
     */
    private final boolean aIsUncompressed;

    /**
     * Constructor.
     *
     * @param inetSocketAddress
     *          the IP address and port of the peer
     *
     * @param isUncompressed
     *          whether or not the file retrieved from the peer
     *          should be in compressed or uncompressed format
     */
    PeerInfo(final InetSocketAddress inetSocketAddress,
        final boolean isUncompressed) {
        aInetSocketAddress = inetSocketAddress;
        aIsUncompressed = isUncompressed;
    }

    /**
     * Gets the IP address and port that refer to the peer
     *
     * @return the IP address and port that refer to the peer
     */
    public InetSocketAddress getInetSocketAddress() {
        return aInetSocketAddress;
    }

    /**
     * Gets whether or not the file retrieved from the peer should be in
     * compressed or uncompressed format
     *
     * @return whether the file should be in compressed or uncompressed format
     */
    public boolean isUncompressed() {
        return aIsUncompressed;
    }

    @Override
    public String toString() {
        return "PeerInfo [aInetSocketAddress=" + aInetSocketAddress + ", aIsUncompressed="
            + aIsUncompressed + "]";
    }
}
