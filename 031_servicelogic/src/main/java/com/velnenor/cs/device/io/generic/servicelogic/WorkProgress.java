package com.velnenor.cs.device.io.generic.servicelogic;

public interface WorkProgress {
    /**
     * Adds the given amount of work to the work done, unlike setTotalWorked which sets the total.
     */
    void worked(int work);
    void setTotalWorked(int workDone);
}
