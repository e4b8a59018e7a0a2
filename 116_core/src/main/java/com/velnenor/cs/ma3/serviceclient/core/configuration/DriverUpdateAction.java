/*
 * Runs the default driver installation as a post-update step and turns the installer's verdict
 * into a boolean: a needed restart or an error logs a message and yields false, any other outcome
 * yields true.
 */
package com.velnenor.cs.ma3.serviceclient.core.configuration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.driverinstaller.DriverInstallerHelper;
import com.velnenor.cs.ma3.core.update.PostUpdateAction;

import java.util.List;

/**
 * Calls the installer to install the default drivers.
 */
public class DriverUpdateAction implements PostUpdateAction {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DriverInstallerHelper aDriverInstallerHelper = new DriverInstallerHelper();

    /**
     * Create a DriverUpdateAction.
     */
    DriverUpdateAction() {
    }

    @Override
    public boolean performAction() {
        List errors = null;
        boolean status = true;
        errors = aDriverInstallerHelper.installDefaultDrivers();
        // The error list from installDefaultDrivers goes back to the same helper for
        // classification; only the NEED_RESTART and ERROR outcomes change the result.
        switch (aDriverInstallerHelper.getStatus(errors)) {
        case NEED_RESTART:
            aLogger.info("Reboot is required for all devices to function properly.");
            status = false;
            break;
        case ERROR:
            aLogger.info("Failed to install the default drivers.");
            status = false;
            break;
        default:
            // Nothing to do...
            break;
        }
        return status;
    }

}
