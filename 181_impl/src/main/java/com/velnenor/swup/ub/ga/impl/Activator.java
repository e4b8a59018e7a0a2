/*
 * Bundle activator that seeds preference defaults for the keys declared in GAPreferences and then
 * publishes a GAServiceImpl under the GAService interface. The non-null registration field marks
 * the bundle as started, so a repeated start or stop does nothing. stop unregisters the service
 * before shutting it down.
 */
package com.velnenor.swup.ub.ga.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ub.ga.api.GAPreferences;
import com.velnenor.swup.ub.ga.api.GAService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private ServiceRegistration<GAService> aServiceRegistration;
    private GAServiceImpl aService;

    /*
     * (non-Javadoc)
     *
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(final BundleContext context) throws Exception {
        // Guarded on the registration, so a second start without a stop neither re-seeds defaults
        // nor registers a second instance.
        if (aServiceRegistration == null) {
            aLogger.info("### Reading Google Analytics Properties ###");
            PreferenceMergeListener listener = aLogger::info;
            try {
                new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), listener)
                        .addDefaults(new PreferenceKeyScanner(GAPreferences.class).getList());
            } catch (final IllegalArgumentException | IllegalAccessException e) {
                // A reflection failure while scanning the keys is only logged; the service is
                // still created and registered without the defaults.
                aLogger.info("Failed to initiate default properties: " + e.getMessage(), e);
            }
            aLogger.debug("### Done Google Analytics Service Properties ###");
            aService = new GAServiceImpl();
            // Registered with no service properties; the instance stays unconfigured until a
            // consumer calls configure.
            aServiceRegistration = context.registerService(GAService.class, aService, null);
            aLogger.debug("Google Analytics Service is now started...");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
        if (aServiceRegistration != null) {
            aLogger.debug("Stopping Google Analytics Service...");
            // Unregistering first keeps new consumers from getting the service while shutdown
            // waits for a running upload.
            aServiceRegistration.unregister();
            aServiceRegistration = null;
            aService.shutdown();
        }
    }

}
