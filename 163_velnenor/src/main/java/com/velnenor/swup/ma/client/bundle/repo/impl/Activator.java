/*
 * Wires the repo bundle into the OSGi framework on start. It first merges the default values of
 * the preference keys scanned from RepoPreferences into the shared preference storage, then
 * registers the RepoListingImpl singleton as the RepoListing service. A reflection failure while
 * scanning or merging is only logged, so registration still happens.
 */
package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ma.client.bundle.repo.RepoListing;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator that sets up the default repo preferences and registers the
 * repository listing service.
 */
public class Activator implements BundleActivator {

    LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext context) throws Exception {
        // Messages reported while the defaults are merged go to the info log.
        PreferenceMergeListener mergeListener = message -> aLogger.info(message);
        try {
            new PreferenceDefaults(
                            PreferenceStorageProvider.getStorageService(), mergeListener)
                                            .addDefaults(new PreferenceKeyScanner(RepoPreferences.class)
                                                            .getList());
        } catch (IllegalArgumentException | IllegalAccessException e) {
            aLogger.error("Failed to initiate default properties", e);
        }

        // No service properties are passed; stop does nothing, and the framework unregisters this
        // bundle's services when the bundle stops.
        context.registerService(RepoListing.class, RepoListingImpl.getInstance(), null);

    }

    @Override
    public void stop(BundleContext context) throws Exception {

    }

}
