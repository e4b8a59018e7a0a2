/*
 * Lists the stages a connected device unit passes through, from connection to a successful or
 * failed end, and marks which stages are final.
 */
package com.velnenor.cs.ma3.serviceclient.core.device.session;

public enum DeviceUnitLifeCycleState {
    CONNECTED, READY_TO_IDENTIFY, RUNNING_IDENTIFICATION, IDENTIFIED, CHOOSE_SERVICE,
    SYNCHRONIZING_SERVICE, READY_TO_RUN_SERVICE, RUNNING_SERVICE, SUCCESSFULLY_TERMINATED(true),
    FAILURE_TERMINATED(true);

    /**
     * Only SUCCESSFULLY_TERMINATED and FAILURE_TERMINATED pass true; the other eight use the
     * no-argument constructor, so isTerminated returns false for them.
     */
    private final boolean aTerminated;

    DeviceUnitLifeCycleState() {
        this(false);
    }

    DeviceUnitLifeCycleState(boolean terminating) {
        this.aTerminated = terminating;
    }

    public boolean isTerminated() {
        return aTerminated;
    }
}
