/*
 * Starts this bundle's services when OSGi activates it. start records the shared instance, binds
 * the logger to all sessions and starts the related bundles. It then registers a
 * WorkspaceUpdateAction as the PostUpdateAction service and seeds preference defaults from the
 * keys declared on EmmaPreferences. stop only withdraws the registered service, so it relies on
 * start having reached that registration.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.PostUpdateAction;
import com.velnenor.cs.ma.client.core.osgi.EmmaBundleStarter;
import com.velnenor.cs.ma3.client.emma.preferences.EmmaPreferences;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

    /**
     * The plug-in ID.
     */
    public static final String PLUGIN_ID = "cs.ma3.client.emma";

    // The shared instance
    private static Activator aPlugin;

    /**
     * The logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Handle from registering the post-update action, kept so that stop can unregister the same
     * service.
     */
    private ServiceRegistration<PostUpdateAction> aService;

    /**
     * The constructor
     */
    public Activator() {
    }

    /**
     * (non-Javadoc).
     * @param pContext
     *            A context
     * @throws Exception
     *             any exception.
     *
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext pContext) throws Exception {
        // This is assigned first, so getDefault returns this instance even if a later step in
        // start throws.
        aPlugin = this;

        aLogger.bindToAllSessions();

        EmmaBundleStarter.startBundles();
        // Passing null as the property dictionary registers the action with no service properties.
        aService = pContext.registerService(PostUpdateAction.class, new WorkspaceUpdateAction(), null);

        // Messages from merging preference defaults go straight to the info log.
        PreferenceMergeListener vPrefMergeListener = aLogger::info;
        try {

            PreferenceDefaults vPreferenceDefaults = new PreferenceDefaults(PreferenceStorageProvider
                    .getStorageService(), vPrefMergeListener);

            // The list of preference keys comes from scanning the EmmaPreferences class.
            PreferenceKeyScanner vPreferenceKeyScanner = new PreferenceKeyScanner(EmmaPreferences.class);
            List<PreferenceKey<? extends Object>> vList = vPreferenceKeyScanner.getList();

            vPreferenceDefaults.addDefaults(vList);
        } catch (IllegalArgumentException | IllegalAccessException pEx) {
            // A failure here is only logged. start still returns normally and the service stays
            // registered, but some preference defaults may not have been added.
            aLogger.error("Failed to initiate default properties: " + pEx.getMessage(), pEx);
        }
    }

    /**
     * Returns the shared instance
     * @return The shared instance
     */
    static Activator getDefault() {
        // Returns null until start has run.
        return aPlugin;
    }

    /**
     * (non-Javadoc).
     * @param pContext
     *            A context
     * @throws Exception
     *             any exception.
     *
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext pContext) throws Exception {
        // Requires that start reached the registration step, since aService is only assigned
        // there.
        aService.unregister();
    }

}
