package com.velnenor.cs.ma.fc.p2p;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.timeout.TimeoutMonitor;
import com.velnenor.cs.generic.timeout.Timeoutable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically checks if registered Timeoutables have timed out and notifies the Timeoutable if it has.
 */
class BasicTimeoutMonitor implements TimeoutMonitor {
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	private final long aTimeout;
	private final Timer aTimer;
	private TimerTask aCheckTask;
	private final List<Timeoutable> aTimeoutableList;

	
	/**
	 * The constructor
	 * @param pTimeout Period between checks, ie timeout (ms)
	 */
	BasicTimeoutMonitor(long pTimeout) {
		this.aTimeout = pTimeout;
		aTimer = new Timer("P2P DownloaderTimeoutTimer");
		aTimeoutableList = new ArrayList<>();
	}

	
	/**
	 * Creates and schedules the check task only once. Later calls return at once, so repeated
	 * startWatching calls never add a second periodic task.
	 */
	private synchronized void init() {
		if (aCheckTask != null) {
			return;
		}
		aCheckTask = new TimerTask() {
			@Override
			public void run() {
				// getTimedOutList returns a copy taken under the lock, so this loop can call
				// stopWatching without modifying the list it walks.
				for (Timeoutable timedOut : getTimedOutList()) {
					// Removal comes before the callback, so a Timeoutable is notified at most once
					// per watch and may call startWatching again from timedOut().
					stopWatching(timedOut);
					timedOut.timedOut();
				}
			}
		};
		// The first check runs one timeout after start and then once per timeout. An entry can
		// therefore be noticed up to almost two timeouts after its last action, e.g. 60000 ms plus
		// 60000 ms.
		aTimer.schedule(aCheckTask, aTimeout, aTimeout);
		aLogger.debug("Started P2P DownloaderTimeoutTimer");
	}

	
	/**
	 * Starts watching the given Timeoutable.
	 * @param pTimeoutable
	 * @return false if it was already watched.
	 */
	public synchronized boolean startWatching(Timeoutable pTimeoutable) {
		init(); // Will only initiate once
		if (aTimeoutableList.contains(pTimeoutable)) {
			return false;
		}
		return aTimeoutableList.add(pTimeoutable);
	}

	
	/**
	 * Stops watching the given Timeoutable.
	 * @param pTimeoutable
	 * @return true if it was watched.
	 */
	public synchronized boolean stopWatching(Timeoutable pTimeoutable) {
		return aTimeoutableList.remove(pTimeoutable);
	}

	
	/**
	 * @return the watched Timeoutables whose last action is older than the timeout.
	 */
	private synchronized List<Timeoutable> getTimedOutList() {
		// An entry counts as timed out only when its last action is strictly older than now minus
		// the timeout. For example, with a timeout of 60000 and now at 100000, the threshold is
		// 40000.
		long timeOutThreshold = System.currentTimeMillis() - aTimeout;
		List<Timeoutable> timedOutList = new ArrayList<>();
		for (Timeoutable timeoutable : aTimeoutableList) {
			if (timeoutable.getLastActionTime() < timeOutThreshold) {
				timedOutList.add(timeoutable);
			}
		}
		return timedOutList;
	}
}
