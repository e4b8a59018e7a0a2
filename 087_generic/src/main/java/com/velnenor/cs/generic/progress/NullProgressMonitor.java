package com.velnenor.cs.generic.progress;

/**
 * A progress monitor that shows nothing. Only the canceled and cancelable states are kept, so an
 * operation can still be canceled through it.
 */
public class NullProgressMonitor implements ProgressMonitor
{
    private volatile boolean aIsCanceled;
    private boolean aIsCancelable;

    public NullProgressMonitor()
    {
        aIsCanceled = false;
        aIsCancelable = false;
    }

    @Override
    public void beginTask(String pTaskName, int pTotalWork, boolean pCanceleable)
    {
        aIsCancelable = pCanceleable;
    }

    @Override
    public void worked(int pWorked)
    {
        // Nothing to show
    }

    @Override
    public int getTotalWorked()
    {
        return 0;
    }

    @Override
    public int getTotalWork()
    {
        return 0;
    }

    @Override
    public void setCanceled(boolean pState)
    {
        aIsCanceled = pState;
    }

    @Override
    public boolean isCanceled()
    {
        return aIsCanceled;
    }

    @Override
    public void setCancelable(boolean pCancelable)
    {
        aIsCancelable = pCancelable;
    }

    @Override
    public boolean isCancelable()
    {
        return aIsCancelable;
    }

    @Override
    public void setWorkRemaining(int pRemaining)
    {
        // Nothing to show
    }

    @Override
    public void setTaskName(String pTaskName)
    {
        // Nothing to show
    }

    @Override
    public void subTask(String pName)
    {
        // Nothing to show
    }

    @Override
    public void done()
    {
        // Nothing to show
    }

    @Override
    public void timeLeft(int pTimeLeft)
    {
        // Nothing to show
    }
}
