package com.velnenor.cs.ma3.client.emma.ui;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.InvalidCredentialsEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.network.proxy.ProxyConfig;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;

/**
 * Re-tries to go online if offline. Also sends a heartbeat to try to keep the server session alive.
 */
class BackgroundOnlineRetryer {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private final CommunicationManager aConnectionManager;

	private final CoreServices aCoreServices;

	private TryOnlineRunnable aOnlineRunnable;

	private Thread aBackgroundThread;

	private EventService aEventService;

	BackgroundOnlineRetryer(final CommunicationManager pCommunicationManager, final CoreServices pCoreServices) {
		aCoreServices = pCoreServices;
		aConnectionManager = pCommunicationManager;
		registerEventHandler();
		start(aConnectionManager.isOnline(true));
	}

	public synchronized void start() {
		start(false);
	}

	/**
	 * Synchronized: event callbacks call this directly and share the lock with the public overload
	 * and stop, so the thread fields are only touched under that lock.
	 */
	private synchronized void start(final boolean pHeartbeat) {
		// A running thread only gets its mode switched and is interrupted to restart its sleep; a
		// second thread is never created.
		if (aBackgroundThread != null) {
			//Check if heartbeat mode has changed since last time. If not then we should keep on sleeping.
			if (pHeartbeat != aOnlineRunnable.isHeartbeat()) {
				//Change mode, we need to make the thread redo the delay first in the new mode so we must interrupt the thread.
				aOnlineRunnable.setHeartBeat(pHeartbeat);
				aBackgroundThread.interrupt();
			}
		}
		else {
			aOnlineRunnable = new TryOnlineRunnable();
			aOnlineRunnable.setHeartBeat(pHeartbeat);
			aBackgroundThread = new Thread(aOnlineRunnable, "BackgroundOnlineRetryer");
			// Daemon so a sleeping retryer never keeps the JVM alive at exit.
			aBackgroundThread.setDaemon(true);
			aBackgroundThread.start();
		}
	}

	class TryOnlineRunnable implements Runnable {
		private static final int INITIAL_TIME_BETWEEN_RETRIES_OFFLINE = 5 * 1000;
		private static final int MAX_TIME_BETWEEN_RETRIES_OFFLINE = 60 * 1000;
		private static final int TIME_BETWEEN_RETRIES_HEARTBEAT = 15 * 1000;
		private static final int RETRIES_WAIT_BASE = 2;

		private int aAttemptNbr = 0;
		private int aDelay;
		//Termination flag
		@SuppressWarnings("synthetic-access")
		private boolean aTerminate = false;
		//True when we should send a heartbeat to the server to keep the session alive.
		@SuppressWarnings("synthetic-access")
		private boolean aHeartbeat;

		@SuppressWarnings("synthetic-access")
		private void terminate() {
			aTerminate = true;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void run() {
			while (!aTerminate) {
				waitBeforeRetry();

				if (!aTerminate) { //Only do testing if we haven't been terminated in waiting period.
					if (isHeartbeat()) {
						// Heartbeat mode resets the counter, so the next offline phase starts its
						// backoff again from 10 s.
						aAttemptNbr = 0; //Reset attempt counter as any previous offline attempts have their own counter and should not be affected by heartbeats.
						testOnline();
					}
					else {
						aAttemptNbr++;
						testOffline();
					}
				}
			}
		}

		@SuppressWarnings("synthetic-access")
		private void testOnline() {
			// A passive check first; only when that fails is an active reconnect attempted.
			if (!aConnectionManager.isOnline(true)) {
				aLogger.debug("No connection when checking heartbeat. Trying to connect to server");
				aConnectionManager.isOnline(false);
				//If it failed we will not try to relogin, we will instead get to this function once more and THAT run will detect the disconnect and relogin.
			}
		}

		@SuppressWarnings("synthetic-access")
		private void testOffline() {
			if (aConnectionManager.isConnected()) {
				aLogger.debug("Network interface found, configuring proxy");
				ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
				// In automatic proxy mode a new network interface may need a different proxy, so
				// the configuration is refreshed before going online.
				if (ProxyService.ProxyConfigType.CONFIG_AUTO == vProxyService.getCurrentConfig()) {
					vProxyService.setProxyConfig(ProxyConfig.AUTO_REFRESH);
				}
			}

			if (aConnectionManager.isOnline(false)) {
				// The thread stops whether or not the relogin succeeds; only a later event
				// restarts it.
				if (aCoreServices.reloginUser()) {
					aLogger.info("Successfully changed to online mode at attempt " + aAttemptNbr);
					stop();
				}
				else {
					aLogger.debug("Got negative response when attempting to login, giving up.");
					stop();
				}
			}
		}

		private void waitBeforeRetry() {
			try {
				// An interrupt ends the sleep early so a mode change or online event takes effect
				// at once.
				Thread.sleep(getDelay());
			}
			catch (InterruptedException pIe) {
				aLogger.debug("Interrupted while waiting for retry: {}", pIe.getMessage());
			}
		}

		private int getDelay() {
			if (!isHeartbeat()) {
				// Exponential backoff capped at one minute: attempt 1 waits 10 s, 2 waits 20 s, 3
				// waits 40 s, 4 and later wait 60 s.
				return (int) Math.min((Math.pow(RETRIES_WAIT_BASE, aAttemptNbr) * INITIAL_TIME_BETWEEN_RETRIES_OFFLINE), MAX_TIME_BETWEEN_RETRIES_OFFLINE);
			}
			return aDelay;
		}

		private void setDelay(final int pDelay) {
			aDelay = pDelay;
		}

		private boolean isHeartbeat() {
			return aHeartbeat;
		}

		public void setHeartBeat(final boolean pHeartbeat) {
			aHeartbeat = pHeartbeat;
			if (aHeartbeat) {
				setDelay(TIME_BETWEEN_RETRIES_HEARTBEAT);
			}
			else {
				setDelay(INITIAL_TIME_BETWEEN_RETRIES_OFFLINE);
			}
		}

		@SuppressWarnings("synthetic-access")
		private void stop() {
			synchronized (BackgroundOnlineRetryer.this) {
				if (aBackgroundThread != null) {
					aOnlineRunnable.terminate();
					aBackgroundThread.interrupt();
					// Clearing the field lets the next start call create a fresh thread.
					aBackgroundThread = null;
					aLogger.debug("Stopped the " + BackgroundOnlineRetryer.class.getSimpleName() + " thread.");
				}
			}
		}
	}

	private void registerEventHandler() {
		EventListener vEventListener = new EventListener() {

			@Override
			public void handleEvent(final Event pEvent) {
				if (pEvent instanceof CheckServerConnectionEvent) {
					start(false);
				}
				else if (pEvent instanceof OfflineEvent) {
					OfflineEvent vOfflineEvent = (OfflineEvent) pEvent;
					OfflineEvent.Cause vCause = vOfflineEvent.getCause();
					// Only an authentication cause keeps heartbeat mode; any other offline cause
					// starts offline retries with backoff.
					start(vCause == OfflineEvent.Cause.Authentication);
				}
				else if (pEvent instanceof InvalidCredentialsEvent) {
					start(true);
				}
				else if (pEvent instanceof OnlineEvent) {
					//We got online! Interrupt the retryer so it redoes its delay.
					synchronized (BackgroundOnlineRetryer.this) {
						if (aBackgroundThread != null) {
							aBackgroundThread.interrupt();
						}
					}
				}
			}
		};

		EventService vEventService = getEventService();

		// Listens on AbstractEvent so every event type reaches the filter above.
		vEventService.addEventListener(vEventListener, AbstractEvent.class);

	}

	private EventService getEventService() {
		if (aEventService == null) {
			aEventService = LookupServices.getServiceFromBundle(getClass(), EventService.class);
		}

		return aEventService;
	}
}
