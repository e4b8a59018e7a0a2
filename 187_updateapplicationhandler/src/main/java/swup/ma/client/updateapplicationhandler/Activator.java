/*
 * Sets up the bundle when the OSGi framework starts it. It registers defaults for the preference
 * keys scanned from UpdateProperties, then publishes the singleton update handler service. It also
 * keeps the bundle context in a static field for other classes to use.
 */
package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static BundleContext aContext;

    @Override
    public void start( BundleContext context )
        throws Exception
    {
        // Kept statically; getBundleContext returns null until this line has run.
        aContext = context;

        // Log messages from merging preference defaults
        PreferenceMergeListener loggerListener = aLogger::info;

        // Add property defaults to the preference storage
        try
        {
            // The scanner reads keys by reflection, hence the IllegalAccessException caught below;
            // a failure here is only logged and start continues, so the service is still
            // registered without the defaults.
            List<PreferenceKey<?>> propertyNameList = new PreferenceKeyScanner( UpdateProperties.class ).getList();
            new PreferenceDefaults( PreferenceStorageProvider.getStorageService(), loggerListener )
                .addDefaults( propertyNameList );
        }
        catch( IllegalArgumentException | IllegalAccessException e1 )
        {
            aLogger.info( "Failed to initiate default properties: " + e1.getMessage() );
            aLogger.trace( e1 );
        }

        // Registered with no service properties; stop does not unregister it, which leaves that to
        // the framework when the bundle stops.
        aContext.registerService( UpdateApplicationHandlerService.class,
                                  UpdateApplicationHandlerServiceImpl.getInstance(),
                                  null );
    }

    @Override
    public void stop( BundleContext context )
        throws Exception
    {
        // Nothing to do.

    }

    /**
     * Gives access to the applications BundleContext.
     *
     * @return the bundle context for this application or null if the bundle hasn't been started
     */
    public static BundleContext getBundleContext()
    {
        return aContext;
    }

}
