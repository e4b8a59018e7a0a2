/*
 * Sets up the bundle when OSGi starts it. It first registers default values for the preference
 * keys declared in RepoPreferences, then publishes the single ServiceLogicListingImpl instance as
 * the ServiceLogicListing service. Messages from merging the preferences go to the info log.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicListing;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    LoggerInterface aLogger = LoggingHandler.createLogger();

    public void start(BundleContext context) throws Exception {
        // Messages reported while defaults are merged into storage only go to the info log.
        PreferenceMergeListener preferenceMergeListener = new PreferenceMergeListener() {
            @Override
            public void inform(String text) {
                aLogger.info(text);
            }
        };
        try {
            PreferenceDefaults defaults = new PreferenceDefaults(
                    PreferenceStorageProvider.getStorageService(), preferenceMergeListener);
            PreferenceKeyScanner scanner = new PreferenceKeyScanner(RepoPreferences.class);
            // If reading the keys by reflection fails, the failure is logged and start carries on,
            // so the listing service is still registered without defaults.
            defaults.addDefaults(scanner.getList());
        } catch (IllegalArgumentException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage());
        } catch (IllegalAccessException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage());
        }
        // Registered after the defaults are added, so preference reads made through the service
        // find the keys already set up; no service properties are given.
        context.registerService(ServiceLogicListing.class, ServiceLogicListingImpl.getInstance(),
                null);
    }

    /**
     * Nothing to undo here: the framework unregisters the services a bundle registered when that
     * bundle stops.
     */
    public void stop(BundleContext context) throws Exception {

    }
}
