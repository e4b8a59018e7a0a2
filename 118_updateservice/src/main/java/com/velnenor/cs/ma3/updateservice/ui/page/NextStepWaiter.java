package com.velnenor.cs.ma3.updateservice.ui.page;

import com.velnenor.cs.ma3.updateservice.model.FlowStep;

/**
 * Used by UI components to notify the waiting non-UI thread
 * about what the next UI flow step (page/dialog) to show is.
 * Call {@link #setNextStep(FlowStep)} to continue.
 */
public class NextStepWaiter {

    private final Object aSynchObj = new Object();

    private FlowStep aNextStep;

    protected NextStepWaiter() {
        // hidden constructor
    }

    /**
     * Called by the non-UI thread, waits for next step to be chosen.
     *
     * @return The next flow step to show.
     */
    public FlowStep waitForNextStep() {
        synchronized (aSynchObj) {
            try {
                // Only a notify that comes after this wait began will wake it. If setNextStep runs
                // first, this wait blocks until the next call. An interrupt is swallowed and the
                // method returns whatever step is currently stored, which may be stale or null.
                aSynchObj.wait();
            } catch (InterruptedException ignore) {
                // ignore
            }
        }
        return aNextStep;
    }

    /**
     * Set the next step to show.
     * <p>
     * Called by the UI thread when it has decided the next step to show.
     *
     * @param aNextStep The next flow step to show.
     */
    public void setNextStep(FlowStep aNextStep) {
        synchronized (aSynchObj) {
            this.aNextStep = aNextStep;
            aSynchObj.notifyAll();
        }
    }

}
