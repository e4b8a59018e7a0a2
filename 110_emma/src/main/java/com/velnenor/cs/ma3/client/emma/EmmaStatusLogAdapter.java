package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;

import org.eclipse.core.runtime.IStatus;

/**
 * Log adapter for handling IStatus from worker threads.
 */
class EmmaStatusLogAdapter {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Log a status result from a worker thread.
     * Errors and warnings are logged with values propagated
     * from the status objects themselves.
     * @param pStatus
     *            the IStatus object to log
     */
    void logStatus(IStatus pStatus) {
        // Severity is compared to single values, so a combined bit mask matches no case and logs
        // nothing.
        switch (pStatus.getSeverity()) {
            case IStatus.OK:
                aLogger.trace("OK - " + pStatus.getMessage());
                break;
            case IStatus.INFO:
                aLogger.debug(pStatus.toString());
                break;
            case IStatus.WARNING:
                aLogger.warn(EmmaErrorCodes.EC_B0_004, pStatus.getMessage(), pStatus.getException());
                break;
            case IStatus.ERROR:
                aLogger.error(EmmaErrorCodes.EC_B0_003, pStatus.getMessage(), pStatus.getException());
                break;
            case IStatus.CANCEL:
                aLogger.trace("CANCEL - " + pStatus.getMessage());
                break;
        }
    }
}
