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
 * This class is used to provide estimations of the time left for a downloading operation.
 * It uses the progress monitor and controls to tell about updated estimations.
 */
class TimeLeftEstimater implements TimeLeftCallback  {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final int aTotalWork;
    private final ProgressMonitor aProgress;

    /**
     * Volatile because the scheduler thread reads it through getWorked without holding the lock.
     */
    private volatile int aWorked;
    private final ScheduledExecutorService aScheduler;
    private boolean aIsStarted;

    /**
     * Constructor for the time left estimator.
     * @param totalWork the amount of work to perform during the download
     * @param monitor progress monitor to update progress on
     */
    TimeLeftEstimater(int totalWork, ProgressMonitor monitor) {
        aTotalWork = totalWork;
        aProgress = monitor;
        aScheduler = Executors.newScheduledThreadPool(1);
        aIsStarted = false;
    }

    /**
     * Call this if something has worked and you want to increase the recorded work.
     * @param work the amount of work done since last call
     */
    synchronized void worked(int work) {
        // The schedule starts only on the first positive work, so a set that never makes progress
        // never starts the task.
        if (!aIsStarted && work > 0) {
            TimeLeftRunnable command = new TimeLeftRunnable(this, 10, 30);
            // First estimate after 3 seconds, then one every second until stop.
            aScheduler.scheduleAtFixedRate(command, 3, 1, TimeUnit.SECONDS);
            aIsStarted = true;
            aLogger.debug("Started estimating time left");
        }
        aWorked += work;
    }

    /**
     * Call this if the estimation no longer is needed (worker finished/aborted).
     */
    synchronized void stop() {
        // Shutdown is idempotent here; calling stop more than once only logs the first time.
        if (!aScheduler.isShutdown()) {
            aScheduler.shutdown();
            aLogger.debug("Stopped estimating time left");
        }
    }


    @Override
    public int getWorked() {
        return aWorked;
    }

    @Override
    public void reportTimeLeft(int time) {
        aProgress.timeLeft(time);
    }

    @Override
    public int getTotalWork() {
        return aTotalWork;
    }

    synchronized boolean isStopped() {
        return aScheduler.isShutdown();
    }
}
