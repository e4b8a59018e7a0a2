package com.velnenor.cs.ma.download.timeleft;

/**
 * An interface to let any class be able to calculate its own time left.
 */
public interface TimeLeftCallback {
    
    /**
     * Gets the total amount of work that needs to be performed before it is done.
     * 
     * @return The total work to do in this work set.
     */
    int getTotalWork();
    
    /**
     * Gets the amount of work that has already been performed, should never be
     * higher than {@link #getTotalWork()} even though it can happen.
     * 
     * @return The work already performed.
     */
    int getWorked();
    
    /**
     * This method is called when a new value of time left is discovered. The time left is
     * as the value of now as possible and not very accurate if previous past values are
     * compared.
     * 
     * @param pTimeLeft
     *            The number of seconds left, -1 if this is unknown.
     */
    void reportTimeLeft(int pTimeLeft);
    
}
