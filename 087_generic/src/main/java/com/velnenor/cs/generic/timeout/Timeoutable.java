package com.velnenor.cs.generic.timeout;

/**
 * Something that can time out when it has been inactive too long; watched by a
 * {@link TimeoutMonitor}.
 */
public interface Timeoutable {

    /**
     * @return the time in milliseconds (as System.currentTimeMillis) of the last action
     */
    long getLastActionTime();

    /**
     * Called by the monitor when no action has taken place within the timeout.
     */
    void timedOut();
}
