/*
 * Wraps another progress monitor and forwards every call to it unchanged, except that beginTask
 * reaches the wrapped monitor only on its first call, and done only once and only after beginTask
 * has gone through. Two flags record those two events. A repeated or out-of-order call is dropped
 * and logged as a warning carrying the caller's stack trace. callDoneIfNeeded lets cleanup code
 * close the task without causing that warning.
 */
package com.velnenor.cs.ma.fc.core.adapter.progress;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;

/**
 * ProgressMonitor that will forbid multiple calls to beginTask() and done.
 */
public class SupervisingProgressMonitor implements ProgressMonitor {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ProgressMonitor aWatchedPM;

    private boolean aBeginCalled;
    private boolean aDoneCalled;

    /**
     * Construct object with the ProgressMonitor that should be watched.
     *
     * @param pWatchedPM the ProgressMonitor to watch
     */
    public SupervisingProgressMonitor(final ProgressMonitor pWatchedPM) {
        aWatchedPM = pWatchedPM;
        aBeginCalled = false;
        aDoneCalled = false;
    }

    @Override
    public void beginTask(final String pName, final int pTotalWork, final boolean pIsCancelable) {
        if (!aBeginCalled) {
            aWatchedPM.beginTask(pName, pTotalWork, pIsCancelable);
            // The flag is set only after forwarding, so if the wrapped beginTask throws, the flag
            // stays false and a later beginTask is forwarded again.
            aBeginCalled = true;
        } else {
            // The Throwable is never thrown; it only carries the stack of the repeated caller into
            // the log.
            Throwable vThrowable = new Throwable("beginTask called multiple times.");
            vThrowable.fillInStackTrace();
            aLogger.<Throwable>warn(CoreAdapterErrorCodes.EC_B5_028, "Ignoring call to beginTask",
                vThrowable);
        }
    }

    /**
     * Calls done if it was not already done and if it was begun
     */
    public void callDoneIfNeeded() {
        // Can be called unconditionally, for example from a finally block. Before beginTask or
        // after done it does nothing, so it never logs the warning that done would.
        if (aBeginCalled && !aDoneCalled) {
            done();
        }
    }

    /**
     * Package-private read access to the flags for code in the same package.
     */
    boolean isDoneCalled() {
        return aDoneCalled;
    }

    boolean isBeginCalled() {
        return aBeginCalled;
    }

    @Override
    public void done() {
        // The else branch covers both a second done and a done that arrives before any beginTask.
        if (!aDoneCalled && aBeginCalled) {
            // Unlike beginTask, the flag is set before forwarding, so if the wrapped done throws,
            // later done calls are still ignored.
            aDoneCalled = true;
            aWatchedPM.done();
        } else {
            Throwable vThrowable = new Throwable("done called multiple times.");
            vThrowable.fillInStackTrace();
            aLogger.<Throwable>warn(CoreAdapterErrorCodes.EC_B5_029, "Ignoring call to done",
                vThrowable);
        }
    }

    /**
     * The remaining methods forward straight to the wrapped monitor without checking the flags.
     */
    @Override
    public int getTotalWorked() {
        return aWatchedPM.getTotalWorked();
    }

    @Override
    public int getTotalWork() {
        return aWatchedPM.getTotalWork();
    }

    @Override
    public boolean isCancelable() {
        return aWatchedPM.isCancelable();
    }

    @Override
    public boolean isCanceled() {
        return aWatchedPM.isCanceled();
    }

    @Override
    public void setCancelable(final boolean pCancelable) {
        aWatchedPM.setCancelable(pCancelable);
    }

    @Override
    public void setCanceled(final boolean pIsCancelled) {
        aWatchedPM.setCanceled(pIsCancelled);
    }

    @Override
    public void setTaskName(final String pName) {
        aWatchedPM.setTaskName(pName);
    }

    @Override
    public void setWorkRemaining(final int pRemainingWork) {
        aWatchedPM.setWorkRemaining(pRemainingWork);
    }

    @Override
    public void subTask(final String pName) {
        aWatchedPM.subTask(pName);
    }

    @Override
    public void worked(final int pWork) {
        aWatchedPM.worked(pWork);
    }

    @Override
    public void timeLeft(final int pSecondsLeft) {
        aWatchedPM.timeLeft(pSecondsLeft);
    }
}
