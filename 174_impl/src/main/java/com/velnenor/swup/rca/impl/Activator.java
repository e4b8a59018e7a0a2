/*
 * Registers default values for the RCA preference keys and then publishes an RCAServiceImpl as the
 * OSGi RCAService when the bundle starts, and withdraws and stops that service when the bundle
 * stops. The registration field doubles as the started flag, so a repeated start or a stop without
 * a start does nothing.
 */
package com.velnenor.swup.rca.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.rca.api.RCAPreferences;
import com.velnenor.swup.rca.api.RCAService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Start and stop the RCA handling
 */
public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private ServiceRegistration<RCAService> aServiceRegistration;
    private RCAServiceImpl aRCAService;

    @Override
    public void start(BundleContext aContext) throws Exception {

        if (aServiceRegistration == null) {
            aLogger.info("### Reading Root Caus Analysis Properties ###");

            // create a listener for the preference callback that only logs the messages
            PreferenceMergeListener listener = aLogger::info;

            // The key list comes from scanning RCAPreferences reflectively, which is why
            // reflection exceptions are caught below.
            try {
                // create a helper class to register default preferences
                PreferenceDefaults defaultInsertService =
                        new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), listener);

                // register the defaults found by scanning the RCA preference keys
                defaultInsertService.addDefaults(new PreferenceKeyScanner(RCAPreferences.class).getList());
            } catch (IllegalArgumentException | IllegalAccessException exception) {
                // Only the key-scan failures are caught here; start carries on and the service is
                // still created and registered without the defaults.
                aLogger.error("Failed to initiate default properties", exception);
            }
            aLogger.debug("### Done Reading Root Caus Analysis Properties ###");

            // The service constructor only subscribes to login events; its storage and upload
            // threads start later, not here.
            aRCAService = new RCAServiceImpl();
            aServiceRegistration = aContext.registerService(RCAService.class, aRCAService, null);
            aLogger.debug("RCA data collection service is now started...");
        }
    }

    @Override
    public void stop(BundleContext aContext) throws Exception {

        if (aServiceRegistration != null) {
            aLogger.debug("Stopping RCA data collection service...");
            // Unregistering before stopping keeps new service lookups away while the worker
            // threads are being interrupted.
            aServiceRegistration.unregister();
            aServiceRegistration = null;
            aRCAService.stop();
        }
    }
}
