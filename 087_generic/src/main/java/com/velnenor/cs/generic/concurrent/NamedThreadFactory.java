package com.velnenor.cs.generic.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@code ThreadFactory} implementation with a few additions, allows the threads to get a prefix,
 * making it easier to differentiate from other threads and easier to debug when reading
 * stacktraces etc.
 */
public class NamedThreadFactory
implements ThreadFactory
{
    private final String aNamePrefix;
    private AtomicInteger aThreadNumber = new AtomicInteger(0);

    /**
     * Constructor. Creates a new thread factory with a name.
     *
     * @param pNamePrefix string with prefix of created threads name.
     *
     */
    public NamedThreadFactory(final String pNamePrefix)
    {
        aNamePrefix = pNamePrefix;
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
     */
    @Override
    public Thread newThread(final Runnable pRunnable)
    {
        // Numbering starts at 1 for each factory. A null prefix appears as "null" in the name.
        Thread vThread = new Thread(pRunnable, aNamePrefix + "-" + aThreadNumber.incrementAndGet());

        // New threads take the daemon flag and priority of the creating thread. These are forced
        // so threads never keep the JVM alive and never run at an inherited priority.
        if (!vThread.isDaemon())
        {
            vThread.setDaemon(true);
        }
        if (vThread.getPriority() != Thread.NORM_PRIORITY)
        {
            vThread.setPriority(Thread.NORM_PRIORITY);
        }

        return vThread;
    }
}
