package com.velnenor.cs.generic.progress;

/**
 * A progress monitor that stands for a share of the work of another monitor.
 *
 * {@link #convert(ProgressMonitor, String, int)} begins the task on a monitor and returns a
 * SubMonitor counting in the same units. {@link #newChild(int)} hands a part of those units to a
 * child monitor; the child may then be given any total work of its own (by beginTask or
 * setWorkRemaining), and its progress is scaled to the part it was given. A child that does not
 * use up its part gets it completed when the next child is made, by {@link #cleanupChild()} or by
 * {@link #done()}.
 *
 * Not thread safe: calls are expected to come one at a time.
 */
public class SubMonitor implements ProgressMonitor
{
    /**
     * The monitor that the progress of this one is reported to.
     */
    private final ProgressMonitor aParent;

    /**
     * The work units of the parent that this monitor stands for.
     */
    private int aTotalParent;

    /**
     * The work units already reported to the parent.
     */
    private int aUsedForParent;

    /**
     * The total work of this monitor, in its own units.
     */
    private int aTotalForChildren;

    /**
     * The work done on this monitor, in its own units.
     */
    private double aUsedForChildren;

    /**
     * The child last made by newChild, until it has been completed.
     */
    private SubMonitor aLastChild;

    private SubMonitor(ProgressMonitor pParent, int pTotalParent)
    {
        aParent = pParent;
        aTotalParent = Math.max(pTotalParent, 0);
        aUsedForParent = 0;
        // Until told otherwise, one unit of this monitor is one unit of the parent.
        aTotalForChildren = aTotalParent;
        aUsedForChildren = 0;
        aLastChild = null;
    }

    /**
     * Begins a task on the monitor and returns a SubMonitor for its work.
     *
     * @param pMonitor the monitor to report to
     * @param pTaskName the name of the task
     * @param pWork the total work of the task
     * @return a SubMonitor with pWork work units
     */
    public static SubMonitor convert(ProgressMonitor pMonitor, String pTaskName, int pWork)
    {
        pMonitor.beginTask(pTaskName, pWork, pMonitor.isCancelable());
        return new SubMonitor(pMonitor, pWork);
    }

    /**
     * Completes the last child and makes a new one that stands for pTotalWork units of this
     * monitor.
     *
     * @param pTotalWork the work units of this monitor that the child stands for
     * @return the new child
     */
    public SubMonitor newChild(int pTotalWork)
    {
        cleanupChild();
        aLastChild = new SubMonitor(this, pTotalWork);
        return aLastChild;
    }

    /**
     * Completes the last child made by newChild, reporting the part of its work that it has not
     * reported.
     */
    public void cleanupChild()
    {
        if (aLastChild != null)
        {
            SubMonitor vChild = aLastChild;
            aLastChild = null;
            vChild.done();
        }
    }

    /**
     * The name is passed on to the parent; the total work becomes the work remaining of this
     * monitor.
     */
    @Override
    public void beginTask(String pTaskName, int pTotalWork, boolean pCanceleable)
    {
        setTaskName(pTaskName);
        setWorkRemaining(pTotalWork);
    }

    @Override
    public void worked(int pWorked)
    {
        if (pWorked <= 0 || aTotalForChildren <= 0)
        {
            return;
        }
        aUsedForChildren = Math.min(aUsedForChildren + pWorked, aTotalForChildren);
        // Only whole parent units are reported; the fraction is reported with later work.
        int vUsedForParent = (int) (aTotalParent * aUsedForChildren / aTotalForChildren);
        int vDelta = vUsedForParent - aUsedForParent;
        if (vDelta > 0)
        {
            aUsedForParent = vUsedForParent;
            aParent.worked(vDelta);
        }
    }

    @Override
    public int getTotalWorked()
    {
        return (int) aUsedForChildren;
    }

    @Override
    public int getTotalWork()
    {
        return aTotalForChildren;
    }

    @Override
    public void setCanceled(boolean pState)
    {
        aParent.setCanceled(pState);
    }

    @Override
    public boolean isCanceled()
    {
        return aParent.isCanceled();
    }

    @Override
    public void setCancelable(boolean pCancelable)
    {
        aParent.setCancelable(pCancelable);
    }

    @Override
    public boolean isCancelable()
    {
        return aParent.isCancelable();
    }

    /**
     * The parent units not yet reported are spread over pRemaining new units of this monitor.
     * For example, a monitor standing for 100 parent units with 40 reported gets 60 parent units
     * for the remaining work.
     */
    @Override
    public void setWorkRemaining(int pRemaining)
    {
        aTotalParent -= aUsedForParent;
        aUsedForParent = 0;
        aTotalForChildren = Math.max(pRemaining, 0);
        aUsedForChildren = 0;
    }

    @Override
    public void setTaskName(String pTaskName)
    {
        aParent.setTaskName(pTaskName);
    }

    @Override
    public void subTask(String pName)
    {
        aParent.subTask(pName);
    }

    /**
     * Completes the last child and reports the parent units that this monitor has not reported.
     * The parent itself is not ended.
     */
    @Override
    public void done()
    {
        cleanupChild();
        int vDelta = aTotalParent - aUsedForParent;
        aUsedForParent = aTotalParent;
        aUsedForChildren = aTotalForChildren;
        if (vDelta > 0)
        {
            aParent.worked(vDelta);
        }
    }

    @Override
    public void timeLeft(int pTimeLeft)
    {
        aParent.timeLeft(pTimeLeft);
    }
}
