package com.velnenor.cs.network;

import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Provides open URL connections with all the configuration needed to work
 * seamlessly with the suite.
 */
public class URLConnectionProvider {

    private final PreferenceStorage aPreferenceStore;
    private static URLConnectionProvider aInstance;

    /**
     * Creates a provider reading its settings from the given storage
     */
    URLConnectionProvider(final PreferenceStorage storageService) {
        aPreferenceStore = storageService;
    }

    /**
     * The provider can be used to configure all the URL connections with the
     * proper values
     * 
     * @return an instance of the provider
     */
    public static synchronized URLConnectionProvider getInstance() {
        // Lazily created once under the class lock; later calls reuse the storage captured at
        // first creation.
        if (aInstance == null) {
            aInstance = new URLConnectionProvider(PreferenceStorageProvider.getStorageService());
        }
        return aInstance;
    }

    /**
     * Opens a connection and ensures that it's configured and ready to use
     * 
     * @param aUrl the URL to open it over
     * @return a fully configured URL connection
     * @throws IOException if it failed to open a connection
     */
    public URLConnection openConnection(final URL aUrl) throws IOException {
        if (aUrl == null) {
            throw new IllegalArgumentException("url cannot be null"); //$NON-NLS-1$
        }
        // Opening does not connect yet, so timeouts and headers set in configure still apply to
        // the request.
        final URLConnection urlConnection = aUrl.openConnection();
        configure(urlConnection);

        return urlConnection;
    }

    void configure(final URLConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("connection cannot be null"); //$NON-NLS-1$
        }

        // Timeouts are re-read from preferences on every connection, so preference changes apply
        // to connections opened afterwards.
        final int connectTimeout = aPreferenceStore.getIntegerValue(NetworkPreferences.CONNECT_TIMEOUT);
        final int readTimeout = aPreferenceStore.getIntegerValue(NetworkPreferences.READ_TIMEOUT);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        final String userAgent = aPreferenceStore.getStringValue(NetworkPreferences.USER_AGENT);
        // Without a configured agent the platform default User-Agent is left untouched.
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);  //$NON-NLS-1$
        }
    }
}
