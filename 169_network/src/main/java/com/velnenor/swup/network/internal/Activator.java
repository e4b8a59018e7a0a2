/*
 * OSGi bundle activator. On start it stores itself as the shared instance and registers defaults
 * for the preference keys declared in NetworkPreferences. On stop it clears that instance and
 * saves proxy settings when the proxy service factory reports it is initialized.
 */
package com.velnenor.swup.network.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.network.NetworkPreferences;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;

import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

    public static final String PLUGIN_ID = "com.velnenor.cs.network";
    private static Activator plugin;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Messages from merging defaults into storage are logged at info level.
        PreferenceMergeListener listener = aLogger::info;
        try {
            // Collects the PreferenceKey constants declared on NetworkPreferences; its reflective
            // access errors are caught below.
            List list = new PreferenceKeyScanner(NetworkPreferences.class).getList();
            new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), listener).addDefaults(list);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            // Failure is only logged, so the bundle still starts but its preferences may lack
            // defaults.
            aLogger.error("Failed to initiate default properties: ", e);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
        if (ProxyServiceFactory.isInitialized()) {
            try {
                boolean saveSuccess = ProxyServiceFactory.getInstance().getProxyService().save();
                aLogger.info("ProxyService save finished ok: " + saveSuccess);
            } catch (NullPointerException e) {
                aLogger.debug("Failed to save proxy settings, service not initiated..." + e.getMessage());
                aLogger.trace(e);
            }
        }
    }

    /**
     * Returns null before start and after stop.
     */
    public static Activator getDefault() {
        return plugin;
    }
}
