/*
 * Starts the Communication Manager bundle. start() launches a background thread that polls the
 * bundle context for the facade provider service, wraps it in an ESSCommunicationManagerImpl and
 * registers that as the CommunicationManager service. Meanwhile the calling thread merges
 * preference defaults. stop() unregisters the service only if the thread got as far as registering
 * it, and the registration field is the only state the thread and stop() share.
 */
package com.velnenor.swup.ess.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.ESSFacadeProvider;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ess.communication.implementation.ESSCommunicationManagerImpl;
import com.velnenor.swup.ess.communication.internal.CommunicationManagerErrorCodes;
import com.velnenor.swup.ess.communication.internal.CommunicationPreferences;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Bundle activator for starting the Communication Manager.
 */
public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Total polling budget in milliseconds. i starts at 0 and grows by 500 per cycle while i <=
     * 2000, so without interruptions there are five sleeps, about 2.5 seconds, before giving up.
     */
    private static final int MAX_TIME_BEFORE_BAIL = 2000;
    private static final int WAIT_CYCLE_TIME = 500;
    private ESSFacadeProvider aFacadeProvider = null;
    private ServiceRegistration<CommunicationManager> aComMgrServiceRegistration;

    @Override
    public void start(final BundleContext bundleContext)
            throws Exception {
        // The lookup runs on its own thread so that start() returns at once instead of blocking
        // while the facade provider service is absent.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // FrameworkUtil returns null when this class was not loaded by a bundle, in which
                // case nothing is looked up or registered.
                if (FrameworkUtil.getBundle(this.getClass()) != null) {
                    ServiceReference<ESSFacadeProvider> serviceReference = bundleContext.getServiceReference(ESSFacadeProvider.class);
                    int i = 0;
                    // Poll for the facade provider service until it appears or the wait time runs out
                    while (serviceReference == null && i <= MAX_TIME_BEFORE_BAIL) {
                        try {
                            Thread.sleep(WAIT_CYCLE_TIME);
                            serviceReference = bundleContext.getServiceReference(ESSFacadeProvider.class);
                            i += WAIT_CYCLE_TIME;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            // getServiceReference throws this once the bundle context is invalid,
                            // for example after the bundle stopped, so polling ends and the null
                            // check below reports the failure.
                            aLogger.info("BundleContext is no longer valid could not retrieve the ESSFacadeProvider");
                            break;
                        }
                    }

                    // A null reference means it was never found in time, so no
                    // manager is registered. stop() then does nothing, because the registration
                    // stays null.
                    if (serviceReference == null) {
                        aLogger.warn(CommunicationManagerErrorCodes.EC_BC_007,
                                "Could not start the Emma Server Side Commuication Manager\nThe Service Referens for the Ess Facade instance was not found.");
                        return;
                    }

                    try {
                        aFacadeProvider = bundleContext.getService(serviceReference);

                        ESSCommunicationManagerImpl essComMng = new ESSCommunicationManagerImpl(aFacadeProvider);
                        // The registration is kept so that stop() can unregister this same
                        // service. No service properties are given.
                        aComMgrServiceRegistration = bundleContext.registerService(CommunicationManager.class, essComMng, null);
                        aLogger.debug("The Communication Manager is now Registred and Started");
                    } catch (IllegalStateException e) {
                        // The bundle context is no longer valid, nothing to do
                    }
                }
            }

        }).start();

        // This runs on the calling thread right after the lookup thread is started, so the
        // defaults may be merged before the manager is registered.
        setPreferences();
    }

    /**
     * Collects the preference keys declared in CommunicationPreferences and adds them as defaults
     * to the shared preference storage, sending merge messages to the info log. A scan or access
     * failure is only logged, so start() still completes.
     */
    private void setPreferences() {
        PreferenceMergeListener mergeListener = new PreferenceMergeListener() {

            @Override
            public void inform(String message) {
                aLogger.info(message);
            }

        };
        try {
            PreferenceKeyScanner keyScanner = new PreferenceKeyScanner(CommunicationPreferences.class);
            List propertyList = keyScanner.getList();
            PreferenceStorage preferenceProvider = PreferenceStorageProvider.getStorageService();
            PreferenceDefaults preferenceDefaults = new PreferenceDefaults(preferenceProvider, mergeListener);
            preferenceDefaults.addDefaults(propertyList);
        } catch (IllegalArgumentException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage());
        } catch (IllegalAccessException e) {
            aLogger.info("Failed to initiate default properties: " + e.getMessage());
        }
    }

    @Override
    public void stop(BundleContext context)
            throws Exception {
        // Still null if the lookup timed out, the context became invalid, or the background thread
        // has not registered the service yet.
        if (aComMgrServiceRegistration != null) {
            aLogger.debug("Shutting down the Emma Server Side Communication Manager");
            aComMgrServiceRegistration.unregister();
        }
    }

}
