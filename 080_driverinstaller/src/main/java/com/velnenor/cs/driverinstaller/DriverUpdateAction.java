/*
 * Post-update action that installs the default drivers through DriverInstallerHelper and reports
 * success only when their combined status is SUCCESS.
 */
package com.velnenor.cs.driverinstaller;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.driverinstaller.api.DriverInstaller.Status;
import com.velnenor.cs.ma3.core.update.PostUpdateAction;

import java.util.List;

/**
 * Action that installs the default drivers after an update.
 */
public class DriverUpdateAction implements PostUpdateAction
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DriverInstallerHelper aDriverInstallerHelper = new DriverInstallerHelper();

    /**
     * Default constructor.
     */
    DriverUpdateAction()
    {

    }

    @Override
    public boolean performAction()
    {
        List<Status> status = null;

        // Starts true and is cleared for every combined status other than SUCCESS.
        boolean lSuccess = true;

        status = aDriverInstallerHelper.installDefaultDrivers();

        Status lStatus = aDriverInstallerHelper.getStatus( status );

        switch( lStatus )
        {
            case SUCCESS:
                break;
            case NEED_RESTART:
                // A needed reboot counts as a failed action, not a success, even though the
                // drivers were installed.
                lSuccess = false;
                aLogger.info( "Reboot is required for all devices to function properly." );
                break;
            default:
                // Also covers an empty status list, which getStatus turns into ERROR.
                lSuccess = false;
                aLogger.info( "Failed to install the default drivers." );
                break;
        }

        return lSuccess;
    }
}
