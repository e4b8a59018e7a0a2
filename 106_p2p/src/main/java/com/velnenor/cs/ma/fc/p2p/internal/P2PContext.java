package com.velnenor.cs.ma.fc.p2p.internal;

import com.velnenor.cs.generic.timeout.TimeoutMonitor;
import com.velnenor.cs.ma.fc.p2p.download.DownloadActivityListener;
import com.velnenor.cs.ma.fc.p2p.download.PeerFinder;

/**
 * Context interface to be passed to the P2P Plugin;
 */
public interface P2PContext {

    /**
     * @return The peer finder (used to trigger new requests for download).
     */
    PeerFinder getPeerFinder();

    /**
     * @return The listener for download activities (used to pause/resume downloads).
     */
    DownloadActivityListener getDownloadActivityListener();

    /**
     * @return Acts like a set of queues, and allows modules to get periodic callbacks to handle
     *         internal time-outs.
     */
    TimeoutMonitor getTimeoutHandler();

}
