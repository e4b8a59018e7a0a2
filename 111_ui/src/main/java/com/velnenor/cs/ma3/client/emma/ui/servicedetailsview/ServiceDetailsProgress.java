/*
 * Adapts a ProgressMonitor onto a ProgressModel shown in the service details view. Work from
 * worked is collected until it reaches about one percent of the total, then written to the model
 * and announced through the model update handler. Task name, total work and time left are pushed
 * straight to the progress UI on the display thread. newUpdate stamps the time of each progress
 * change; an optional background trigger makes the model indeterminate when no change arrives
 * within its wait time, and the next newUpdate reverts it. Cancellation is a flag set by a cancel
 * button in the button bar.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ProgressModel;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.ButtonBar;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.ButtonBarListener;

import java.util.Optional;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The controller for the progress part of the service details view.
 *
 */
public class ServiceDetailsProgress implements ProgressMonitor, ServiceDetailsUI.ProgressOnTopListener {

    private final ProgressModel aProgress;
    private final ServiceDetailsProgressUI aProgressUI;
    private final ConnectorSocketModel aConnSocket;
    private final ModelUpdateHandler aUpdateHandler;
    /**
     * Time in milliseconds of the last newUpdate call, which the trigger thread reads to measure
     * how long progress has been silent.
     */
    private long aLastUpdate;
    private AutoIndeterminateTrigger aAutoIndeterminateTrigger;
    /**
     * True only when the trigger, not a caller, made the model indeterminate, so newUpdate undoes
     * just that case.
     */
    private boolean aHasAutoIndeterminated;

    private int aExtraProgressPercent;

    /**
     * The {@link ProgressMonitor} interface is intended for progress of fine granularity, so the number worked
     * should be a large number, typically thousands. On the other hand, the {@link ProgressModel}'s concept of
     * percent progressed assumes a range of 0-100. To avoid updating the model and UI too often, we do not update
     * the {@link #aProgress} member every time {@link #worked(int)} is called, instead we accumulate the progress
     * in this member until we know 1% has been completed.
     */
    private int aUnaddedProgress;

    /**
     * The smallest number of steps for the ProgressMonitor to report to make a progress in terms of 1%.
     */
    private int aOnePercentValue;

    private final ButtonBar aButtonBar;
    private Optional<Button> aCancelButton = Optional.empty();

    private boolean aIsCancelable;
    private boolean aIsCanceled;

    ServiceDetailsProgress(ConnectorSocketModel pConnSocket, ProgressModel pProgress, ServiceDetailsProgressUI pProgressUI, ButtonBar pButtonBar) {
        aConnSocket = pConnSocket;
        aProgress = pProgress;
        aProgressUI = pProgressUI;
        aUpdateHandler = ModelHandler.getInstance().getUpdateHandler();
        // A trigger with zero timeout is never started, so auto-indeterminate stays off until
        // setAutoIndeterminate gets a positive wait.
        aAutoIndeterminateTrigger = new AutoIndeterminateTrigger(0);
        aHasAutoIndeterminated = false;
        aExtraProgressPercent = 0;
        aButtonBar = pButtonBar;
    }

    void updateCancelButton() {
        Composite vComposite = aProgressUI.getComposite();
        if (vComposite.isDisposed() || vComposite.getDisplay().isDisposed()) {
            return;
        }

        // syncExec runs this on the display thread and waits, so the button exists and has its
        // state before the call returns. The button is created lazily, or again after disposal,
        // and pressing it only sets aIsCanceled for the monitor's user to poll.
        vComposite.getDisplay().syncExec(() -> {
            if(!aCancelButton.isPresent() || aCancelButton.get().isDisposed()) {
                ButtonBarListener vButtonBarListener = pEvent -> aIsCanceled = true;

                aCancelButton = aButtonBar.setButton(EmmaUIMessages.PromptUI_Cancel, vButtonBarListener);
            }

            if(aCancelButton.isPresent() && !aCancelButton.get().isDisposed()) {
                // The button is enabled only while cancelling is allowed and not yet requested.
                aCancelButton.get().setEnabled(aIsCancelable && !aIsCanceled);
            }
        });
    }

    /**
     * Sets the percentage used for the "final" part of
     * a progress monitor of this that goes indeterminate
     * before it completes. When this progresses further
     * than 100 - aExtraProgressPercent and no description
     * is set, the description is set to a finalizing text.
     */
    public void setExtraProgressPercentage(int pExtraPercent) {
        aExtraProgressPercent = pExtraPercent;
    }

    void showProgress() {
        updateCancelButton();
        aProgress.setAvailable(true);
    }

    public void resetProgress() {
        aUnaddedProgress = 0;
        newUpdate();
        showProgress();
        aProgress.setDescription(""); //$NON-NLS-1$
        // Time left -1 and maximum 0 clear the old task. An aOnePercentValue of 1 then commits
        // every positive worked call until setWorkRemaining sets a real total.
        aProgress.timeLeft(-1);
        aProgress.setMax(0);
        aOnePercentValue = 1;
        aProgress.setCurrent(0);
        notifyUpdate();
    }


    private void setAbsoluteProgress(int pProgress) {
        boolean vProgressChanged = aProgress.getCurrent() != pProgress;
        boolean vProgressWasAvailable = aProgress.isAvailable();

        // A hidden progress is shown and set even when the value is unchanged. Once the progress
        // is visible, the model is touched only when the value differs and setCurrent returns
        // true. With aExtraProgressPercent at 10, reaching 90 percent with an empty description
        // brings in the finalizing text.
        if (!vProgressWasAvailable) {
            newUpdate();
            aProgress.setAvailable(true);
            aProgress.setCurrent(pProgress);
            notifyUpdate();
        } else if (vProgressChanged && aProgress.setCurrent(pProgress)) {
            newUpdate();
            if (aProgress.getCurrentInPercent() >= (100 - aExtraProgressPercent) && aProgress.getDescription().isEmpty()) {
                aProgress.setDescription(EmmaUIMessages.ServiceDetailsProgress_Finalizing);
            }
            notifyUpdate();
        }
    }

    private void notifyUpdate() {
        aUpdateHandler.notifyUpdated(aProgress, aConnSocket);
    }

    protected void updateProgressUI() {
        Composite vProgressComp = aProgressUI.getComposite();
        if (!vProgressComp.isDisposed()) {
            // This bypasses the model handler and queues a direct widget refresh on the display
            // thread. Disposal is checked again inside because the composite may be gone when the
            // queued code runs.
            vProgressComp.getDisplay().asyncExec(() -> {
                if (!vProgressComp.isDisposed()) {
                    aProgressUI.update(aProgress);
                }
            });
        }
    }

    public void setAutoIndeterminate(int pWaitTime) {
        newUpdate();
        // The old trigger only stops after its current sleep ends, and it then exits without
        // acting.
        aAutoIndeterminateTrigger.terminate();
        aAutoIndeterminateTrigger = new AutoIndeterminateTrigger(pWaitTime);
        if (pWaitTime > 0) {
            Thread vThread = new Thread(aAutoIndeterminateTrigger, "ServiceDetailsProgress-AutoIndeterminate");
            vThread.setDaemon(true);
            vThread.start();
        }
    }

    private void newUpdate() {
        aLastUpdate = System.currentTimeMillis();
        if (aHasAutoIndeterminated) {
            synchronized (aProgress) {
                aProgress.setIndeterminate(false);
                aHasAutoIndeterminated = false;
            }
            notifyUpdate();
        }
    }

    class AutoIndeterminateTrigger implements Runnable {

        private final long aTimeout;
        private boolean aIsTerminated;

        AutoIndeterminateTrigger(int pTimeout) {
            aTimeout = pTimeout;
            aIsTerminated = false;
        }

        void terminate() {
            aIsTerminated = true;
        }

        private void goIndeterminate() {
            synchronized (aProgress) {
                // A caller-set indeterminate state is left alone, so the flag stays false and
                // newUpdate will not clear that state.
                if (!aProgress.isIndeterminate()) {
                    aHasAutoIndeterminated = true;
                    aProgress.setIndeterminate(true);
                }
            }
            notifyUpdate();
        }

        @Override
        public void run() {

            // Each cycle sleeps one timeout, then goes indeterminate if the last update is older
            // than that timeout. For example, with 2000 ms, an update 500 ms into the sleep leaves
            // 1500 ms at the check, so nothing changes. An interrupt only ends the sleep early.
            while (!aIsTerminated) {
                try {
                    Thread.sleep(aTimeout);
                } catch (InterruptedException e) {
                    // This is fine.
                }
                if (!aIsTerminated) {
                    long vTimeSinceLastUpdate = System.currentTimeMillis() - aLastUpdate;
                    if (vTimeSinceLastUpdate > aTimeout) {
                        goIndeterminate();
                    }
                }
            }

        }
    }

    // From the ProgressMonitor interface:

    @Override
    public void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
        setTaskName(pName);
        setWorkRemaining(pTotalWork);
        setCancelable(pIsCancelable);
    }

    @Override
    public void done() {
        newUpdate();
        // The bar fills to the maximum, which includes any extra percent, and the description is
        // cleared so no finalizing text remains.
        aProgress.setCurrent(aProgress.getMax());
        aProgress.setDescription(""); //$NON-NLS-1$
        notifyUpdate();
    }

    @Override
    public boolean isCancelable() {
        return aIsCancelable;
    }

    @Override
    public boolean isCanceled() {
        return aIsCanceled;
    }

    @Override
    public void setCancelable(boolean pCancelable) {
        if(pCancelable != aIsCancelable) {
            aIsCancelable = pCancelable;
            updateCancelButton();
        }
    }

    @Override
    public void setCanceled(boolean pIsCancelled) {
        aIsCanceled = pIsCancelled;
    }

    @Override
    public void setTaskName(String pName) {
        newUpdate();
        aProgress.setDescription(pName);
        updateProgressUI();
    }

    @Override
    public void setWorkRemaining(int pRemainingWork) {
        newUpdate();
        // The new total is what is already done plus what remains. For example, current 0,
        // remaining 5000 and extra 10 give a maximum of 5500, while one percent stays 50 steps of
        // the 5000. Below a total of 100 the floor gives 0, so every worked call commits.
        int vNewMax = aProgress.getCurrent() + pRemainingWork;
        if(aExtraProgressPercent > 0) {
            float vMaxPercent = 1 + aExtraProgressPercent / 100.0f;
            aProgress.setMax((int)(vNewMax * vMaxPercent));
        } else {
            aProgress.setMax(vNewMax);
        }
        if (vNewMax > 0) {
            aOnePercentValue = (int)Math.floor(vNewMax / 100f);
        } else {
            aOnePercentValue = 0;
        }
        aProgress.setIndeterminate(false);
        updateProgressUI();
    }

    @Override
    public void worked(int pWork) {
        aUnaddedProgress += pWork;

        // The whole collected amount is committed at once, not just one percent, and then
        // collecting starts again from zero.
        if (aUnaddedProgress >= aOnePercentValue) {
            setAbsoluteProgress(aProgress.getCurrent() + aUnaddedProgress);
            aUnaddedProgress = 0;
        }
    }

    @Override
    public void placedOnTop() {
        updateCancelButton();
    }

    @Override
    public void subTask(String pName) {
        setTaskName(pName);
    }

    @Override
    public int getTotalWorked() {
        return aProgress.getCurrent();
    }

    @Override
    public int getTotalWork() {
        return aProgress.getMax();
    }

    @Override
    public void timeLeft(int pSecondsLeft) {
        // Only the UI is refreshed here: model listeners are not notified and the
        // auto-indeterminate timer is not reset.
        aProgress.timeLeft(pSecondsLeft);
        updateProgressUI();
    }
}
