package com.velnenor.cs.generic.progress;

/**
 * Gives a progress monitor when one is needed, for example one that has to be created on the
 * thread of a user interface.
 */
public interface ProgressMonitorProvider
{
    /**
     * @return the progress monitor
     */
    public ProgressMonitor getProgressMonitor();
}
