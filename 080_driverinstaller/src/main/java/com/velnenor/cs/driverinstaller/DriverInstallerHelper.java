/*
 * Wraps each use of the DriverInstaller OSGi service so callers get an answer even when no service
 * is registered. Every public operation looks the service up again through getService and, if it
 * is missing, logs a warning and returns a fallback: false for availability, or a one-element
 * ERROR list for install and uninstall. getStatus folds such lists into one status, ranking ERROR
 * above NEED_RESTART above SUCCESS.
 */
package com.velnenor.cs.driverinstaller;

import static com.velnenor.cs.driverinstaller.DriverInstallerErrorCodes.EC_D2_007;
import static com.velnenor.cs.driverinstaller.DriverInstallerErrorCodes.EC_D2_008;
import static com.velnenor.cs.driverinstaller.DriverInstallerErrorCodes.EC_D2_009;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.driverinstaller.api.DriverInstaller;
import com.velnenor.cs.driverinstaller.api.DriverInstaller.Status;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Helper class for the driver installer.
 */
public class DriverInstallerHelper
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Checks if the driver installer is available or not.
     *
     * @return True if driver installer is available.
     */
    public boolean isAvailable()
    {
        // False unless the service exists and itself reports that it is available.
        boolean available = false;

        DriverInstaller lDriverInstaller = getService();
        if( lDriverInstaller != null )
        {
            available = lDriverInstaller.isAvailable();
        }
        else
        {
            aLogger.warn( EC_D2_007, "Service unavailable, returning false" );
        }

        return available;
    }

    /**
     * Install all default drivers.
     *
     * @return List of status
     */
    public List<Status> installDefaultDrivers()
    {
        List<Status> status;

        DriverInstaller lDriverInstaller = getService();
        if( lDriverInstaller != null )
        {
            status = lDriverInstaller.installDefaultDrivers();
        }
        else
        {
            aLogger.warn( EC_D2_008, "Service unavailable, returning error" );
            // A single ERROR entry makes getStatus report ERROR for this call.
            status = new ArrayList<>( 1 );
            status.add( Status.ERROR );
        }

        return status;
    }

    /**
     * Uninstall all default drivers.
     *
     * @return List of status
     */
    public List<Status> uninstallDefaultDrivers()
    {
        List<Status> status;

        DriverInstaller lDriverInstaller = getService();
        if( lDriverInstaller != null )
        {
            status = lDriverInstaller.uninstallDefaultDrivers();
        }
        else
        {
            aLogger.warn( EC_D2_009, "Service unavailable, returning error" );
            status = new ArrayList<>( 1 );
            status.add( Status.ERROR );
        }

        return status;
    }

    /**
     * Get most negative state from list.
     *
     * @param pStatusList
     *            List of statuses
     * @return Driver installer status.
     */
    public Status getStatus( final List<Status> pStatusList )
    {
        Status lResultStatus = Status.SUCCESS;

        // A null or empty list means nothing was done, which is reported as ERROR rather than
        // SUCCESS.
        if( pStatusList != null && !pStatusList.isEmpty() )
        {
            for( Status lStatus : pStatusList )
            {
                // The result only moves toward worse states: SUCCESS takes whatever comes next,
                // NEED_RESTART is replaced only by ERROR, and ERROR never changes; e.g. [SUCCESS,
                // NEED_RESTART, SUCCESS] gives NEED_RESTART and [NEED_RESTART, ERROR, SUCCESS]
                // gives ERROR.
                switch( lResultStatus )
                {
                    case SUCCESS:
                        lResultStatus = lStatus;
                        break;
                    case NEED_RESTART:
                        if( lStatus == Status.ERROR )
                        {
                            lResultStatus = lStatus;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        else
        {
            lResultStatus = Status.ERROR;
        }

        return lResultStatus;
    }

    /**
     * Gets the driver installer service from the framework.
     *
     * @return The service if available, <code>null</code> otherwise
     */
    private DriverInstaller getService()
    {
        DriverInstaller lService = null;

        // A NullPointerException anywhere in the lookup, for instance when FrameworkUtil.getBundle
        // yields null because the class was not loaded from a bundle, is caught and leaves the
        // result null.
        try
        {
            Bundle lSemBundle = FrameworkUtil.getBundle( getClass() );
            BundleContext lBundleContext = lSemBundle.getBundleContext();
            // The lookup runs on every call, so a service registered after this helper was created
            // is still found.
            ServiceReference<?> lReference = lBundleContext.getServiceReference( DriverInstaller.class.getName() );

            lService = (DriverInstaller)lBundleContext.getService( lReference );
        }
        catch( final NullPointerException e )
        {
            // Return null if service is not available.
        }

        return lService;
    }

}
