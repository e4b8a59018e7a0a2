/*
 * Bundles the peer finder, download activity listener and timeout monitor into one P2P context,
 * which the controller builds per network session and hands to each peer file downloader; the
 * references are fixed at construction and each getter returns the one passed in.
 */
package com.velnenor.cs.ma.fc.p2p;

import com.velnenor.cs.generic.timeout.TimeoutMonitor;
import com.velnenor.cs.ma.fc.p2p.download.DownloadActivityListener;
import com.velnenor.cs.ma.fc.p2p.download.PeerFinder;
import com.velnenor.cs.ma.fc.p2p.internal.P2PContext;

class P2PContextImpl implements P2PContext {
	private final PeerFinder aPeerFinder;
	private final DownloadActivityListener aActivityListener;
	private final TimeoutMonitor aTimeoutHandler;

	
	/**
	 * @param aPeerFinder
	 * @param aActivityListener
	 * @param aTimeoutHandler
	 */
	P2PContextImpl(final PeerFinder aPeerFinder,
			final DownloadActivityListener aActivityListener, final TimeoutMonitor aTimeoutHandler) {
		// The parameters share the field names, so the this prefix is what assigns the final
		// fields.
		this.aPeerFinder = aPeerFinder;
		this.aActivityListener = aActivityListener;
		this.aTimeoutHandler = aTimeoutHandler;
	}

	@Override
	public PeerFinder getPeerFinder() {
		return aPeerFinder;
	}

	@Override
	public DownloadActivityListener getDownloadActivityListener() {
		return aActivityListener;
	}

	@Override
	public TimeoutMonitor getTimeoutHandler() {
		return aTimeoutHandler;
	}
}
