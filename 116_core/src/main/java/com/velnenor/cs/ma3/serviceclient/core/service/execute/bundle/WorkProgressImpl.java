package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.servicelogic.WorkProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

/**
 * Class for reporting work progress to some parent ProgressMonitor.
 */
public class WorkProgressImpl implements WorkProgress {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final ProgressMonitor aParentPM;
    private final int aWorkUnitsInParent;
    private final int aMaxValue;
    private final float aProgresRatio;
    private int aCurrent;
    private int aReported;
    private double aUnreported;

    /**
     * Constructor for WorkProgressImpl.
     *
     * @param aParentPM
     *     - The parent progress monitor who shall receive the progress report
     * @param aWorkUnitsInParent
     *     - The number of work units in the parent process.
     * @param aMaxValue
     *     - The maximum value of this child progress monitor.
     *     The parent progress monitor will see
     *     aWorkUnitsInParent units where the max value of this monitor is 100%.
     */
    public WorkProgressImpl(ProgressMonitor aParentPM, int aWorkUnitsInParent, int aMaxValue) {
        this.aParentPM = aParentPM;
        this.aWorkUnitsInParent = aWorkUnitsInParent;
        this.aMaxValue = aMaxValue;
        // Parent units per child unit; for example, 10 parent units over a max of 200 gives 0.05.
        this.aProgresRatio = (float) aWorkUnitsInParent / (float) aMaxValue;
        this.aUnreported = 0;
        this.aReported = 0;
        this.aCurrent = 0;
    }

    @Override
    public void worked(int aUnits) {
        aCurrent += aUnits;

        // aCurrent keeps the overshoot, so every later call is also rejected.
        if (aCurrent > aMaxValue) {
            aLogger.error(CoreErrorCodes.EC_A3_028, "Ignoring invalid progress report: worked() over max");
        } else if (aCurrent == aMaxValue) {
            aParentPM.worked(aWorkUnitsInParent - aReported);
        } else {
            // Fractional parent units build up here until at least one whole unit can be sent; at
            // a ratio of 0.05, 20 child units send 1 parent unit.
            aUnreported += (aProgresRatio * aUnits);
            final int toWork = (int) aUnreported;
            // Negative aUnits lower aCurrent, but a negative toWork is never sent to the parent.
            if (toWork > 0) {
                aParentPM.worked(toWork);
                aUnreported -= toWork;
                aReported += toWork;
            }
        }
    }

    @Override
    public void setTotalWorked(int aUnits) {
        // This converts an absolute total into a delta, for example a total of 50 after 30 calls
        // worked(20).
        worked(aUnits - aCurrent);
    }
}
