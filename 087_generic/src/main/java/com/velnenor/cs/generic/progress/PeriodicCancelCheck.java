package com.velnenor.cs.generic.progress;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks a progress monitor for cancellation at a fixed period while an operation runs, and calls
 * {@link #cancelOperation()} once when the monitor is found canceled. Used for operations that
 * block and cannot check for cancellation themselves.
 */
public abstract class PeriodicCancelCheck
{
    /**
     * Milliseconds between two checks of the monitor.
     */
    private static final long CHECK_PERIOD = 500;

    private final ProgressMonitor aProgressMonitor;
    private Timer aTimer;
    private volatile boolean aIsCanceled;
    private long aStartTime;
    private long aStopTime;

    /**
     * @param pProgressMonitor the monitor to check for cancellation
     */
    protected PeriodicCancelCheck(ProgressMonitor pProgressMonitor)
    {
        aProgressMonitor = pProgressMonitor;
        aIsCanceled = false;
    }

    /**
     * Called once, from the checking thread, when the monitor is found canceled. Shall make the
     * ongoing operation stop.
     */
    public abstract void cancelOperation();

    /**
     * Starts checking the monitor periodically.
     */
    public synchronized void start()
    {
        aStartTime = System.currentTimeMillis();
        aStopTime = 0;
        aTimer = new Timer("PeriodicCancelCheck", true);
        aTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (aProgressMonitor.isCanceled())
                {
                    // The check stops here, so the operation is canceled only once.
                    cancel();
                    aIsCanceled = true;
                    cancelOperation();
                }
            }
        }, CHECK_PERIOD, CHECK_PERIOD);
    }

    /**
     * Stops checking the monitor.
     */
    public synchronized void stop()
    {
        if (aTimer != null)
        {
            aTimer.cancel();
            aTimer = null;
            aStopTime = System.currentTimeMillis();
        }
    }

    /**
     * @return <code>true</code> if the check found the monitor canceled
     */
    public boolean isCanceled()
    {
        return aIsCanceled;
    }

    /**
     * @return the milliseconds from start to stop, or to now if not stopped yet
     */
    public synchronized long getExecutionTime()
    {
        long vEndTime = (aStopTime != 0) ? aStopTime : System.currentTimeMillis();
        return vEndTime - aStartTime;
    }
}
