package com.velnenor.cs.generic.timeout;

/**
 * Watches {@link Timeoutable}s and tells them when they have timed out.
 */
public interface TimeoutMonitor {

    /**
     * Starts watching the given Timeoutable.
     *
     * @param pTimeoutable the Timeoutable to watch
     * @return false if it was already watched
     */
    boolean startWatching(Timeoutable pTimeoutable);

    /**
     * Stops watching the given Timeoutable.
     *
     * @param pTimeoutable the Timeoutable to stop watching
     * @return true if it was watched
     */
    boolean stopWatching(Timeoutable pTimeoutable);
}
