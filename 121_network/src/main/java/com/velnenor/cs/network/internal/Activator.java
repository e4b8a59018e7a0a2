/*
 * Eclipse plug-in lifecycle for the network bundle. On start it records itself as the shared
 * instance and registers the defaults of the keys found in NetworkPreferences with the preference
 * storage. On stop it clears that instance and saves the proxy settings if the proxy service
 * factory reports it was initialized. Errors in both steps are logged rather than thrown.
 */
package com.velnenor.cs.network.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.NetworkPreferences;
import com.velnenor.cs.network.proxy.ProxyServiceFactory;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Network plugin bundle activator
 * 
 */
public class Activator extends Plugin {

    /**
     * The plug-in ID
     */
    public static final String PLUGIN_ID = "com.velnenor.cs.network"; //$NON-NLS-1$

    /** The singleton plugin */
    private static Activator plugin;
    
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        // getDefault returns this instance only between start and stop, and null before start or
        // after stop.
        plugin = this;
        // Messages produced while merging the defaults are forwarded to the logger at info level.
        final PreferenceMergeListener listener = new PreferenceMergeListener() {
            @Override
            public void inform(final String string) {
                aLogger.info(string);
            }
        };
        try {
            PreferenceKeyScanner scanner = new PreferenceKeyScanner(NetworkPreferences.class);
            List list = scanner.getList();
            new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), listener).
                addDefaults(list);
        } catch (IllegalArgumentException e) {
            // Either failure is only logged, so start still completes, possibly without the
            // defaults from NetworkPreferences.
            aLogger.info("Failed to initiate default properties: " + e.getMessage()); //$NON-NLS-1$
        } catch (IllegalAccessException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);

        // The proxy settings are saved only when the factory reports that it was initialized.
        if (ProxyServiceFactory.isInitialized()) {
            try {
                final boolean preferencesSet = ProxyServiceFactory.getInstance().getProxyService().save();
                aLogger.info("ProxyService save finished ok: " + preferencesSet); //$NON-NLS-1$
            } catch (NullPointerException e) {
                // A NullPointerException anywhere in the save chain is logged at debug level and
                // does not fail the stop.
                aLogger.debug("Failed to save proxy settings, service not initiated..."
                              + e.getMessage());
            }
        }
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
}
