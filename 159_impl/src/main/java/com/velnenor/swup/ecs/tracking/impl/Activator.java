/*
 * Sets up and tears down the tracking service for the bundle. On start, it merges the default
 * values declared in TrackingPreferences into preference storage, then creates a
 * TrackingServiceImpl and registers it as the TrackingService. On stop, it unregisters the service
 * and stops it. A non-null registration marks the service as started, and both methods check it.
 */
package com.velnenor.swup.ecs.tracking.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ecs.tracking.api.TrackingPreferences;
import com.velnenor.swup.ecs.tracking.api.TrackingService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator for the tracking service.
 */
public class Activator implements BundleActivator {

    private ServiceRegistration<TrackingService> aServiceRegistration;

    private TrackingServiceImpl aTracking;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext aContext) throws Exception {
        // An existing registration skips this whole block, so a repeated start does not register a
        // second instance.
        if (aServiceRegistration == null) {
            final PreferenceMergeListener declarationListener = aLogger::info;
            try {
                final PreferenceDefaults defaults =
                        new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), declarationListener);
                defaults.addDefaults(new PreferenceKeyScanner(TrackingPreferences.class).getList());
            } catch (final IllegalArgumentException | IllegalAccessException e) {
                aLogger.info("Failed to initiate default properties: " + e.getMessage());
                aLogger.trace(e);
            }
            aTracking = new TrackingServiceImpl();
            aServiceRegistration = aContext.registerService(TrackingService.class, aTracking, null);

            aLogger.info("ESS Tracking is now started...");
        }

    }

    @Override
    public void stop(BundleContext aContext) throws Exception {
        if (aServiceRegistration != null) {
            aLogger.info("Stopping ESS Tracking...");
            // Unregistering first keeps new callers from getting the service while stop shuts down
            // its upload thread.
            aServiceRegistration.unregister();
            aTracking.stop();
        }

    }

}
