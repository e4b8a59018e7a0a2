package com.velnenor.cs.device.io.generic.servicelogic;

public interface WorkProgress {
    /**
     * The parameter name says work left, unlike setTotalWorked which takes work done.
     */
    void worked(int workLeft);
    void setTotalWorked(int workDone);
}
