/*
 * Connects the TESS client environment to this client. It grows a shared progress budget when a
 * service announces extra work, and it reports which optional client functions are supported. The
 * budget starts at the file-transfer work given at construction. Each successful additionalWork
 * call adds the converted units, resets the monitor's remaining work and returns a progress object
 * bound to that share.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.ClientEnvironment;
import com.velnenor.cs.device.io.generic.servicelogic.WorkEstimateType;
import com.velnenor.cs.device.io.generic.servicelogic.WorkProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.client.OptionalFunction;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle.WorkProgressImpl;

/**
 * Implementation of the {@link ClientEnvironment} interface.
 */
public class ClientEnvironmentImpl implements ClientEnvironment {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Scale for time estimates: one second of work counts as 1000 units.
     */
    static final int WORK_UNITS_PER_SECOND = 1000;

    private final ProgressMonitor aProgressMonitor;
    private final int aFileTransferWork;
    private int aTotalWork;

    /**
     * Creates a {@code ClientEnvironmentImpl} instance.
     *
     * @param progressMonitor
     *            the progress monitor.
     * @param fileTransferWork
     *            the amount of work (in work units) that is dedicated to file transfers.
     */
    public ClientEnvironmentImpl(ProgressMonitor progressMonitor, int fileTransferWork) {
        aProgressMonitor = progressMonitor;
        aFileTransferWork = fileTransferWork;
        aTotalWork = fileTransferWork;
    }

    @Override
    public WorkProgress additionalWork(WorkEstimateType estimateType, int units, int maxValue) {
        // Converts the estimate to work units. With 5000 file-transfer units, 3 seconds gives
        // 3000, 10 percent gives round(5000 * 10 / 100.0) = 500, and 64 kilobytes gives 64.
        int workUnits = 0;
        switch (estimateType) {
        case TIME_IN_SECONDS:
            workUnits = units * WORK_UNITS_PER_SECOND;
            break;
        case PERCENT_OF_FILE_TRANSFER:
            workUnits = Math.round((aFileTransferWork * units) / 100.0f);
            break;
        case FILE_TRANSFER_IN_KILOBYTES:
            workUnits = units;
            break;
        default:
            // Any other estimate type is logged and yields null, and the running total stays
            // unchanged.
            aLogger.error(CoreErrorCodes.EC_A3_003, "Unsupported estimate type: " + estimateType);
            return null;
        }
        aTotalWork += workUnits;
        // Remaining work is the new total minus what the monitor has already counted. For example,
        // a total of 5500 with 2000 already worked leaves 3500.
        aProgressMonitor.setWorkRemaining(aTotalWork - aProgressMonitor.getTotalWorked());
        return new WorkProgressImpl(aProgressMonitor, workUnits, maxValue);
    }

    @Override
    public boolean isSwapEnabled() {
        return ClientInfoHelper.getClientInfo().isSupported(OptionalFunction.SWAP);
    }

    @Override
    @Deprecated
    public boolean isUSBHighSpeedEnabled() {
        return false;
    }

    @Override
    public boolean isDiagnosticsEnabled() {
        return ClientInfoHelper.getClientInfo().isSupported(OptionalFunction.DIAGNOSTICS_COLLECTION);
    }

    @Override
    public boolean isServiceClient() {
        return ClientInfoHelper.getClientInfo().isSupported(OptionalFunction.SERVICE_CLIENT);
    }
}
