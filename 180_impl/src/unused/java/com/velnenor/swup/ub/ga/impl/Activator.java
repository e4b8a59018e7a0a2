/*
 * Bundle activator that loads preference defaults and then registers two analytics services under
 * the GAService interface, one of them GA4ServiceImpl. start works only when nothing is registered
 * yet, so a second start call does nothing. stop unregisters each service before shutting it down,
 * so no new caller can obtain it while it closes.
 */
package com.velnenor.swup.ub.ga.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ub.ga.api.GA4Preferences;
import com.velnenor.swup.ub.ga.api.GAPreferences;
import com.velnenor.swup.ub.ga.api.GAService;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Non-null only while the bundle is started; start and stop both check it to decide whether to
     * act.
     */
    private ServiceRegistration<GAService> aServiceRegistration;
    private ServiceRegistration<GAService> aGA4ServiceRegistration;
    private GAServiceImpl aService;
    private GA4ServiceImpl aGA4Service;

    @Override
    public void start(BundleContext pContext) throws Exception {
        if (null == aServiceRegistration) {
            aLogger.info("### Reading Google Analytics Properties ###");
            // Merge messages from the preference defaults are logged at info level.
            PreferenceMergeListener vPrefMergeListener = aLogger::info;
            try {
                PreferenceDefaults vPreferenceDefaults = new PreferenceDefaults(
                        PreferenceStorageProvider.getStorageService(), vPrefMergeListener);
                // Defaults for both preference key classes are added before either service is
                // created, so their configuration can read these keys.
                List<PreferenceKey<? extends Object>> vGADefaults = new PreferenceKeyScanner(GAPreferences.class).getList();
                vPreferenceDefaults.addDefaults(vGADefaults);
                List<PreferenceKey<? extends Object>> vGA4Defaults = new PreferenceKeyScanner(GA4Preferences.class).getList();
                vPreferenceDefaults.addDefaults(vGA4Defaults);
            } catch (IllegalArgumentException | IllegalAccessException pEx) {
                // A failure is only logged; both services are still created and registered.
                aLogger.info("Failed to initiate default properties: " + pEx.getMessage(), pEx);
            }
            aLogger.debug("### Done Google Analytics Service Properties ###");

            aService = new GAServiceImpl();
            aServiceRegistration = pContext.registerService(GAService.class, aService, null);
            aGA4Service = new GA4ServiceImpl();
            // Both services use the same interface with no properties, so a lookup by interface
            // alone does not pick out one of them.
            aGA4ServiceRegistration = pContext.registerService(GAService.class, aGA4Service, null);
            aLogger.debug("Google Analytics Service (GAService) is now started...");
        }
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
        // Only the first registration is checked, because start always sets both together.
        if (null != aServiceRegistration) {
            aLogger.debug("Stopping Google Analytics Service...");
            aServiceRegistration.unregister();
            aServiceRegistration = null;
            aService.shutdown();
            aGA4ServiceRegistration.unregister();
            aGA4ServiceRegistration = null;
            // This call may block for up to the service's shutdown timeout while it waits for a
            // send in progress.
            aGA4Service.shutdown();
        }
    }
}
