package com.velnenor.cs.ma.download.file;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.download.timeleft.TimeLeftCallback;
import com.velnenor.cs.ma.download.timeleft.TimeLeftRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class that estimates the time left.
 */
class TimeLeftEstimater implements TimeLeftCallback {
	private static final LoggerInterface aLogger = LoggingHandler
			.createLogger();
	
	/**
	 * Volatile because the scheduler thread reads this through getWorked while download threads
	 * add to it.
	 */
	private volatile int aWorked;
	
	private final int aTotalWork;
	private final ScheduledExecutorService aScheduler;
	private boolean aIsStarted;
	private final ProgressMonitor aProgress;

	/**
	 * Creates a new instance. Note: Does not start time left estimations.
	 * 
	 * @param pTotalWork
	 *            the total work
	 * @param pProgressMonitor
	 *            the progress monitor
	 */
	TimeLeftEstimater(int pTotalWork, ProgressMonitor pProgressMonitor) {
		aTotalWork = pTotalWork;
		aProgress = pProgressMonitor;
		// One scheduler thread per estimator; stop must be called or the thread lingers.
		aScheduler = Executors.newScheduledThreadPool(1);
		aIsStarted = false;
	}
	
	/**
	 * Reports an amount of work done (for the total task).
	 * If time left (through the {@link TimeLeftRunnable}) was not started before this call, it starts it.
	 * @param pWorked the amount of work done
	 */
	synchronized void worked(int pWorked) {
		// Scheduling starts on the first positive report, so a download that never makes progress
		// shows no time-left value.
		if (!aIsStarted && pWorked > 0) {
			TimeLeftRunnable vTimeLeftRunnable = new TimeLeftRunnable(this, 10, 30);
			// The first estimate comes 3 seconds after the first progress, then every second.
			aScheduler.scheduleAtFixedRate(vTimeLeftRunnable, 3, 1, TimeUnit.SECONDS);
			aIsStarted = true;
			aLogger.debug("Started estimating time left"); 
		}
		aWorked += pWorked;
	}
	
	/**
	 * Stops the check of time left.
	 */
	synchronized void stop(){
		// Calling this more than once is harmless; shutdown runs only the first time.
		if(!aScheduler.isShutdown()){
			aScheduler.shutdown();
			aLogger.debug("Stopped estimating time left");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getWorked() {
		return aWorked;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reportTimeLeft(int pSecondsLeft) {
		aProgress.timeLeft(pSecondsLeft);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTotalWork() {
		return aTotalWork;
	}

	/**
	 * Returns if it has been stopped.
	 * 
	 * @return true if stopped else false
	 */
	synchronized boolean isStopped() {
		return aScheduler.isShutdown();
	}
}
