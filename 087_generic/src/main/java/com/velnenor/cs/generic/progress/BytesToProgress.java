package com.velnenor.cs.generic.progress;

/**
 * Turns byte counts into work units on a {@link ProgressMonitor}.
 *
 * One work unit is one kilobyte (1024 bytes). Bytes that do not yet make up a whole work unit are
 * kept and added to the next report, so reporting all the bytes of a size gives exactly
 * {@link #bytesToWorkUnits(long)} of that size.
 */
public class BytesToProgress
{
    /**
     * The number of bytes in one work unit.
     */
    static final int BYTES_PER_WORK_UNIT = 1024;

    private final ProgressMonitor aProgressMonitor;

    /**
     * Bytes reported through workedBytes that have not yet been passed on as a whole work unit.
     */
    private long aUnreportedBytes;

    /**
     * @param pProgressMonitor the monitor that gets the work units
     */
    public BytesToProgress(ProgressMonitor pProgressMonitor)
    {
        aProgressMonitor = pProgressMonitor;
        aUnreportedBytes = 0;
    }

    /**
     * Converts a number of bytes to work units. Only whole work units count, so for example 1500
     * bytes give 1 work unit.
     *
     * @param pBytes the number of bytes
     * @return the number of work units
     */
    public static int bytesToWorkUnits(long pBytes)
    {
        return (int) (pBytes / BYTES_PER_WORK_UNIT);
    }

    /**
     * Reports bytes as worked. The whole work units among the bytes not yet reported go to the
     * monitor; the rest is kept for the next call.
     *
     * @param pBytes the number of bytes worked
     */
    public synchronized void workedBytes(long pBytes)
    {
        aUnreportedBytes += pBytes;
        int vWork = bytesToWorkUnits(aUnreportedBytes);
        if (vWork > 0)
        {
            aUnreportedBytes -= (long) vWork * BYTES_PER_WORK_UNIT;
            aProgressMonitor.worked(vWork);
        }
    }

    /**
     * Reports the work that the monitor still lacks to reach its total work, so that the monitor
     * ends full even when the bytes reported came short of it.
     */
    public synchronized void reportRemainingProgress()
    {
        aUnreportedBytes = 0;
        int vRemainingWork = aProgressMonitor.getTotalWork() - aProgressMonitor.getTotalWorked();
        if (vRemainingWork > 0)
        {
            aProgressMonitor.worked(vRemainingWork);
        }
    }

    /**
     * Sets the work remaining on the monitor from a number of bytes.
     *
     * @param pBytes the number of bytes still to be worked
     */
    public void setBytesRemaining(long pBytes)
    {
        aProgressMonitor.setWorkRemaining(bytesToWorkUnits(pBytes));
    }

    /**
     * Throws if the operation has been canceled on the monitor.
     *
     * @param pMessage the message of the exception, naming the canceled operation
     * @throws UserCanceledException if the monitor is canceled
     */
    public void throwIfCanceled(String pMessage) throws UserCanceledException
    {
        if (aProgressMonitor.isCanceled())
        {
            throw new UserCanceledException(pMessage);
        }
    }
}
