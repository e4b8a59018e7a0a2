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

    private boolean aStepSet;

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
                // Waits until setNextStep has stored a step, even if it ran before this call.
                // An interrupt is swallowed and the method returns whatever step is currently stored.
                while (!aStepSet) {
                    aSynchObj.wait();
                }
            } catch (InterruptedException ignore) {
                // ignore
            }
            aStepSet = false;
            return aNextStep;
        }
    }

    /**
     * Forgets a step set for an earlier page of this waiter, e.g. by a second click there. Called
     * before the page of a new step is shown.
     */
    protected void clearNextStep() {
        synchronized (aSynchObj) {
            aStepSet = false;
        }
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
            aStepSet = true;
            aSynchObj.notifyAll();
        }
    }

}
