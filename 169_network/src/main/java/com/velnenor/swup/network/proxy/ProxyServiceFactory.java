package com.velnenor.swup.network.proxy;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.service.prefs.Preferences;

/**
 * The implementation of the proxy service is hidden behind a custom
 * factory class.
 */
public class ProxyServiceFactory {

    /**
     * Created lazily and only assigned while holding the class lock in getInstance().
     */
    private static ProxyServiceFactory aProxyServiceFactory = null;

    private MAProxyService aMAProxyService = null;

    /**
     * Initializes the factory. After this method has been called for the first time further calls return
     * the already initialized instance.
     *
     * @return the single instance of this factory.
     */
    public static ProxyServiceFactory getInstance() {
        // Locking on the class object means that concurrent first calls still create exactly one
        // factory.
        synchronized (ProxyServiceFactory.class) {
            if (aProxyServiceFactory == null) {
                aProxyServiceFactory = new ProxyServiceFactory();
            }
        }
        return aProxyServiceFactory;
    }

    /**
     *
     * @return true if the service factory is already initialized.
     */
    public static boolean isInitialized() {

        // Only reports the state and never creates the factory, unlike getInstance().
        if (aProxyServiceFactory != null) {
            return true;
        }

        return false;
    }

    /**
     * Either creates a new proxy service or returns the existing service.
     *
     * @return the proxy service.
     */
    public ProxyService getProxyService() {

        // Built on first use and reused on every later call. Its settings are stored under the
        // "configuration/proxy" node of the platform preferences root.
        if (aMAProxyService == null) {
            IPreferencesService preferencesService = Platform.getPreferencesService();
            Preferences preferences = Platform.getPreferencesService().getRootNode().node("configuration/proxy");
            aMAProxyService = new MAProxyService(new MAProxyResolverFinder(), preferencesService, preferences);
        }

        return aMAProxyService;
    }
}
