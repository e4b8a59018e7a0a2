package com.velnenor.cs.ma.fc.core.adapter.util;

/**
 * Interface to a Runnable worker that pick's runnables and runs them.
 * 
 */
public interface RunnableWorker {
    
    /**
     * Submits a task to this worker. The worker should run the task when appropriate.
     * 
     * @param aRunnable
     *            The task to run.
     */
    public void submitWork(Runnable aRunnable);
    
}
