/*
 * Runs as an Equinox application that installs or uninstalls the default drivers and turns the
 * outcome into a process exit code. start first starts two named bundles through startBundles,
 * then reads the command-line arguments as command/value pairs and calls the matching
 * DriverInstallerHelper operations, collecting every returned status in one list. The helper folds
 * that list into the worst status, which start maps to 0 for success, 2 for a needed restart and 1
 * for anything else, after shutting logging down.
 */
package com.velnenor.cs.driverinstaller;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.driverinstaller.api.DriverInstaller.Status;
import com.velnenor.cs.ma.client.core.osgi.EmmaBundleStarter;
import com.velnenor.cs.uac.UACHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Application that installs/removes drivers.
 */
public class DriverInstallerApplication implements IApplication
{

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Commands are matched as prefixes, so any argument that begins with this text, such as
     * "-installDriverX", counts as that command.
     */
    private static final String COMMAND_INSTALL = "-installDriver";
    private static final String COMMAND_UNINSTALL = "-uninstallDriver";
    private static final String DRIVER_DEFAULT = "default";

    private static final Integer EXIT_OK = new Integer( 0 );
    private static final Integer EXIT_NEED_RESTART = new Integer( 2 );
    private static final Integer EXIT_ERROR = new Integer( 1 );

    @Override
    public Object start( final IApplicationContext pAppContext ) throws Exception
    {
        Object result = null;
        List<Status> lStatusList = new ArrayList<>();

        // Stays ERROR, and so gives exit code 1, when the helper reports the installer as
        // unavailable.
        Status lReturnStatus = Status.ERROR;

        // Called only for its side effect; the returned instance is not kept.
        UACHelper.getInstance();

        // Activate the bundles that include native code.
        List<String> bundlesToStart = new ArrayList<String>();
        bundlesToStart.add( "com.velnenor.cs.devicemanager.win32.x86" );
        bundlesToStart.add( "com.velnenor.cs.driverinstaller.win32.x86" );

        startBundles( bundlesToStart );

        // The raw command-line arguments come from the application.args entry of the context's
        // argument map.
        String[] arguments = (String[])pAppContext.getArguments().get( "application.args" );

        DriverInstallerHelper lDriverInstallerHelper = new DriverInstallerHelper();
        if( lDriverInstallerHelper.isAvailable() )
        {
            // With zero or one argument no pair can be formed, so the default drivers are
            // installed; a lone "-uninstallDriver" therefore still installs.
            if( arguments.length > 1 )
            {
                // Iterate over the arguments and call install/uninstall commands.
                for( int index = 0; index < arguments.length; index += 2 )
                {
                    // Skips a trailing command that has no value when the argument count is odd.
                    if( arguments.length > index + 1 )
                    {
                        String driversToInstall = arguments[index + 1];

                        if( arguments[index].matches( COMMAND_INSTALL + ".*" ) )
                        {
                            // Only the value "default" triggers work; any other value is ignored
                            // and adds no status.
                            if( driversToInstall.equals( DRIVER_DEFAULT ) )
                            {
                                aLogger.debug( "About to install drivers: " + driversToInstall );
                                lStatusList.addAll( lDriverInstallerHelper.installDefaultDrivers() );
                            }
                        }
                        else if( arguments[index].matches( COMMAND_UNINSTALL + ".*" ) )
                        {
                            if( driversToInstall.equals( DRIVER_DEFAULT ) )
                            {
                                aLogger.debug( "About to uninstall drivers: " + driversToInstall );
                                lStatusList.addAll( lDriverInstallerHelper.uninstallDefaultDrivers() );
                            }
                        }
                    }
                }

                // If no pair triggered an operation the list is empty, so getStatus returns ERROR
                // and the exit code is 1.
                lReturnStatus = lDriverInstallerHelper.getStatus( lStatusList );
            }
            else
            {
                // If no command is defined, install all default drivers.
                aLogger.debug( "About to install default drivers" );
                lStatusList.addAll( lDriverInstallerHelper.installDefaultDrivers() );

                lReturnStatus = lDriverInstallerHelper.getStatus( lStatusList );
            }
        }

        // Finalize logging before the application terminates.
        LoggingHandler.initDestinationFile();
        LoggingHandler.shutdown();

        System.getProperties().put( "eclipse.exitdata", "" );

        // E.g. statuses [SUCCESS, NEED_RESTART] combine to NEED_RESTART, which returns 2.
        switch( lReturnStatus )
        {
            case SUCCESS:
                result = EXIT_OK;
                break;
            case NEED_RESTART:
                result = EXIT_NEED_RESTART;
                break;
            default:
                result = EXIT_ERROR;
                break;
        }

        return result;
    }

    @Override
    public void stop()
    {
        // Do nothing.
    }

    /**
     * Starts the bundles whose symbolic names are in the given list and whose state is RESOLVED.
     *
     * @param pBundleNames
     *            List of bundle symbolic names
     */
    private void startBundles( final List<String> pBundleNames )
    {
        Bundle lSemBundle = FrameworkUtil.getBundle( getClass() );
        BundleContext lBundleContext = lSemBundle.getBundleContext();

        Bundle[] lBundlesDependencyOrder = lBundleContext.getBundles();
        List<Bundle> lBundles = new LinkedList<Bundle>();

        // Makes a list of bundles that can be activated.
        for( Bundle aBundle : lBundlesDependencyOrder )
        {
            String lSymbolicName = aBundle.getSymbolicName();

            // Only RESOLVED bundles are picked, so bundles that are already active or not yet
            // resolved are left out, and listed names with no installed bundle are ignored.
            if( aBundle.getState() == Bundle.RESOLVED && pBundleNames.contains( lSymbolicName ) )
            {
                lBundles.add( aBundle );
            }
        }

        // The selected bundles are passed on in the order getBundles returned them.
        EmmaBundleStarter.startBundles( lBundles );
    }
}
