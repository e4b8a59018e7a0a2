/*
 * Registers the update module's preference defaults when the bundle starts: the preference keys
 * collected from UpdateProperties are added as defaults to the preference storage service, and
 * merge messages are logged at info level. The bundle context is kept in a static field for later
 * lookup.
 */
package com.velnenor.cs.ma3.core.update.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private static BundleContext sContext;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext aContext) throws Exception {
        // Stored before the defaults are set up, so getBundleContext returns it even when that
        // setup fails.
        Activator.sContext = aContext;
        // Forwards each message from the defaults merge to this bundle's logger.
        PreferenceMergeListener preferenceMergeListener = new PreferenceMergeListener() {
            @Override
            public void inform(String message) {
                aLogger.info(message);
            }
        };
        try {
            List<PreferenceKey<?>> keys = new PreferenceKeyScanner(UpdateProperties.class).getList();
            PreferenceDefaults defaults =
                new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), preferenceMergeListener);
            defaults.addDefaults(keys);
        } catch (IllegalArgumentException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage());
        } catch (IllegalAccessException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage());
        }
    }

    @Override
    public void stop(BundleContext aContext) throws Exception {
        // nothing to cleanup
    }

    /**
     * @return the bundle context or <code>null</code> this plug-in has not yet been started
     */
    public static BundleContext getBundleContext() {
        return sContext;
    }
}
