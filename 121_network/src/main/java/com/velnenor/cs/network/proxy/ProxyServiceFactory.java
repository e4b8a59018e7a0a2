/*
 * Hands out one shared factory and, on first request, one proxy service bound to the platform
 * preferences node at the proxy scope path; the service still needs configure before most of its
 * calls work.
 */
package com.velnenor.cs.network.proxy;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.service.prefs.Preferences;

public class ProxyServiceFactory
{

    private static ProxyServiceFactory aProxyServiceFactory = null;

    private MAProxyService aProxyService = null;

    public static synchronized ProxyServiceFactory getInstance()
    {
        if (aProxyServiceFactory == null)
        {
            aProxyServiceFactory = new ProxyServiceFactory();
        }

        return aProxyServiceFactory;
    }

    /**
     * True once getInstance has run, even if no service has been created or configured yet.
     */
    public static boolean isInitialized()
    {
        return (aProxyServiceFactory != null);
    }

    public ProxyService getProxyService()
    {
        if (aProxyService == null)
        {
            IPreferencesService preferencesService = Platform.getPreferencesService();
            Preferences preferences = Platform.getPreferencesService().getRootNode().node(MAProxyService.PREF_SCOPE_PATH);
            // Construction already installs the service's selector as the JVM default
            // ProxySelector.
            aProxyService = new MAProxyService(new MAProxyFinder(), preferencesService, preferences);
        }
        return aProxyService;
    }
}
