/*
 * Starts the user-behaviour bundle by merging the default values of the keys declared in
 * UBPreferences into preference storage, then registering a new UBServiceImpl as the UBService
 * OSGi service. Stop unregisters that service and stops it. The registration field doubles as a
 * started flag, so a second start does nothing until stop has cleared it.
 */
package com.velnenor.swup.ub.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ub.api.UBPreferences;
import com.velnenor.swup.ub.api.UBService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private ServiceRegistration<UBService> aServiceRegistration;
    private UBServiceImpl aService;

    @Override
    public void start(BundleContext context) throws Exception {
        // Idempotence guard: only the first start after construction or after stop creates and
        // registers a service.
        if (aServiceRegistration == null) {
            //Initialize preferences
            aLogger.info("### Reading User Behaviour Events Properties ###");
            // Each message produced while merging defaults is sent to the info log.
            PreferenceMergeListener listener = message -> aLogger.info(message);
            try {
                PreferenceDefaults defaultProperties = new PreferenceDefaults(
                    PreferenceStorageProvider.getStorageService(),
                    listener
                );

                // The scanner collects the preference keys from UBPreferences by reflection; the
                // two caught reflection exceptions are only logged, so the service below is still
                // registered with whatever defaults were merged.
                defaultProperties.addDefaults(new PreferenceKeyScanner(UBPreferences.class).getList());
            } catch (IllegalArgumentException | IllegalAccessException e) {
                aLogger.info("Failed to initiate default properties: " + e.getMessage(), e);
            }
            aLogger.debug("### Done User Behaviour Service Properties ###");

            //Register UB Service
            aService = new UBServiceImpl();
            // Registered under the UBService interface with no service properties.
            aServiceRegistration = context.registerService(UBService.class, aService, null);
            aLogger.debug("UB data collection service is now started...");
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (aServiceRegistration != null) {
            aLogger.debug("Stopping UB data collection service...");
            // Unregistering first and then clearing the field lets a later start register a fresh
            // instance; stopService then shuts down the old instance's scheduler and handlers.
            aServiceRegistration.unregister();
            aServiceRegistration = null;
            aService.stopService();
        }
    }
}
