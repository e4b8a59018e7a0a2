package com.velnenor.swup.network;

import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URL connections configured with the timeouts from the preference storage.
 */
public class URLConnectionProvider {

    /**
     * Created lazily under the class lock in getInstance, so only one instance exists per class
     * loader when obtained that way.
     */
    private static URLConnectionProvider aInstance = null;
    private final PreferenceStorage aPreferenceStore;

    /**
     * Package-private so callers in this package can supply their own storage instead of the
     * shared service.
     */
    URLConnectionProvider(PreferenceStorage preferenceStore) {
        aPreferenceStore = preferenceStore;
    }

    public static synchronized URLConnectionProvider getInstance() {
        if (aInstance == null) {
            aInstance = new URLConnectionProvider(PreferenceStorageProvider.getStorageService());
        }
        return aInstance;
    }

    /**
     * Opens and initializes connection with the given URL.
     *
     * @param url the url we want to connect to, may not be <code>null</code>
     * @return a url connection initialized by the configuration in the
     *         preferences, never <code>null</code>
     * @throws IOException if any io problems occurs while opening the connection
     */
    public URLConnection openConnection(URL url) throws IOException {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null");
        }
        URLConnection connection = url.openConnection();
        // Timeouts are applied before the connection is returned, so the caller must not have
        // connected yet.
        configure(connection);
        return connection;
    }

    /**
     * Initializes a URL connection according to the settings in the preference
     * service. Should only be used for newly opened connections.
     *
     * @param connection the connection to configure
     */
    void configure(URLConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("connection cannot be null");
        }
        // Values are read from storage on every call, so preference changes affect the next opened
        // connection.
        connection.setConnectTimeout(aPreferenceStore.getIntegerValue(NetworkPreferences.CONNECT_TIMEOUT));
        connection.setReadTimeout(aPreferenceStore.getIntegerValue(NetworkPreferences.READ_TIMEOUT));
    }
}
