/*
 * Holds the connection manager and a BackgroundOnlineRetryer, whose constructor already starts its
 * own thread and event listener.
 */
package com.velnenor.cs.ma3.client.emma.ui;

import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.swup.communication.manager.CommunicationManager;

public class ServerReconnectionManager {

	private final BackgroundOnlineRetryer aOnlineRetryer;
	private final CommunicationManager aConnectionManager;

	public ServerReconnectionManager(final CommunicationManager pCommunicationManager, final CoreServices pCoreServices) {
		aConnectionManager = pCommunicationManager;
		aOnlineRetryer = new BackgroundOnlineRetryer(pCommunicationManager, pCoreServices);
	}

	/**
	 * When the probe finds no connection, this switches the retryer into offline retry mode or
	 * starts it in that mode.
	 */
	public void startListening() {
		if (!aConnectionManager.isOnline(true)) {
			aOnlineRetryer.start();
		}
	}
}
