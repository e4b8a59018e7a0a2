package com.velnenor.cs.generic.progress;

/**
 * Encapsulate progress reporting and cancel/break operation
 */
public interface ProgressMonitor
{
    /**
     * Manners to present sub-task and overall progress to the frontend.
     */

    /** Used when number of requests etc. is unknown. Otherwise it will be a counter going from 0 up to xx. */
    public static final int UNKNOWN = -1;

    /**
     * For starting a new operation, or reset counter and name of an existing operation.
     *
     * @param pTaskName - The name of the operation/(sub-)task, e.g. "FMU summary", "FMU info" etc.
     * @param pTotalWork - Used to set the counter limit.
     * @param pCanceleable - True if operation can be canceled, see setCancelable
     */
    public void beginTask(String pTaskName, int pTotalWork, boolean pCanceleable);

    /**
     * For incrementing the counter from last call to worked. If endless counting you can use beginTask + worked.
     *
     * @param pWorked the number of worked to report.
     */
    public void worked(int pWorked);

    /**
     * Returns the number of worked.
     *
     * @return int
     */
    public int getTotalWorked();

    /**
     * Returns the total work.
     *
     * @return int
     */
    public int getTotalWork();

    /**
     * Set if the operation to be cancelled or not.
     *
     * @param pState <code>true</code> cancelled otherwise <code>false</code>.
     */
    public void setCanceled(boolean pState);

    /**
     * Check of operation is cancelled.
     *
     * @return <code>true</code> if canceled  otherwise <code>false</code>.
     */
    public boolean isCanceled();

    /**
     * Sets if operation is cancelable
     *
     * @param pCancelable <code>true</code> if cancelable
     */
    public void setCancelable(boolean pCancelable);

    /**
     * Returns if operation is cancelable
     *
     * @return boolean
     */
    public boolean isCancelable();

    /**
     * Progress for the progressMonitor
     *
     * @param pRemaining int
     */
    public void setWorkRemaining(int pRemaining);

    /**
     * Sets task name
     *
     * @param pTaskName the title name
     */
    public void setTaskName(String pTaskName);

   /**
     * For setting sub-task, or resetting sub-task name and counter limit.
     *
     * @param pName The sub-task
     */
    public void subTask(String pName);

    /**
     * Operation completed.
     */
    public void done();

    /**
     * Time left to complete download
     *
     * @param pTimeLeft the time left
     */
    public void timeLeft(int pTimeLeft);

    /**
     * Does nothing by default; implementations that combine several monitors override it to
     * register another one.
     */
    default void addProgressMonitor(ProgressMonitor pDownloadMonitor)
    {

    }
}
