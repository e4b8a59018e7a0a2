package com.sonyericsson.cs.ma.tess.api;

import com.velnenor.cs.device.io.generic.servicelogic.WorkEstimateType;
import com.velnenor.cs.device.io.generic.servicelogic.WorkProgress;

/**
 * Gives a service access to the client it runs in: the progress of the execution and the optional
 * functions the client supports.
 */
public interface ClientEnvironment {

    /**
     * Adds work to the progress of the service execution, on top of the file transfer work.
     *
     * @param pEstimateType
     *            how pUnits is measured
     * @param pUnits
     *            the amount of additional work, in the unit given by pEstimateType
     * @param pDescription
     *            identifies the added work
     * @return the progress to report the added work through, or null if the estimate type is not
     *         supported
     */
    WorkProgress additionalWork(WorkEstimateType pEstimateType, int pUnits, int pDescription);

    /**
     * Tells whether the client supports swapping devices.
     *
     * @return true if swap is enabled
     */
    boolean isSwapEnabled();

    /**
     * Tells whether USB high speed is enabled.
     *
     * @return true if USB high speed is enabled
     * @deprecated no longer configurable in the client
     */
    @Deprecated
    boolean isUSBHighSpeedEnabled();

    /**
     * Tells whether the client collects diagnostics.
     *
     * @return true if diagnostics collection is enabled
     */
    boolean isDiagnosticsEnabled();

    /**
     * Tells whether the client is a service client.
     *
     * @return true if the client is a service client
     */
    boolean isServiceClient();
}
