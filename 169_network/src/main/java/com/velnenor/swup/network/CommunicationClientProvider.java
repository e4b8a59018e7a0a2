/*
 * Holds one process-wide communication client, built once when this class is initialized. The
 * factory receives a configuration whose host, scheme, port, timeouts and connection limit are
 * read from preference storage each time a getter is called rather than being cached. Certificate
 * pinning is fixed on and not taken from preferences.
 */
package com.velnenor.swup.network;

import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * Provides the communication client interface.
 */
public class CommunicationClientProvider {

    private final CommunicationClient aCommunicationClient;
    /**
     * Created during class initialization, so the preference storage service must be available the
     * first time this class is touched; if the constructor throws, class initialization fails.
     */
    private static CommunicationClientProvider INSTANCE = new CommunicationClientProvider();

    private CommunicationClientProvider() {
        // Captured by the anonymous configuration below, so every getter reads the store at call
        // time.
        final PreferenceStorage preferenceStorage = PreferenceStorageProvider.getStorageService();
        this.aCommunicationClient =
                CommunicationClientFactory.getInstance().createCommunicationClient(new CommunicationConfiguration() {

            @Override
            public String getHost() {
                return preferenceStorage.getStringValue(NetworkPreferences.HOST);
            }

            @Override
            public String getScheme() {
                return preferenceStorage.getStringValue(NetworkPreferences.SCHEME);
            }

            @Override
            public int getPort() {
                return preferenceStorage.getIntegerValue(NetworkPreferences.PORT);
            }

            @Override
            public boolean isCertificatePinningUsed() {
                // Always on, regardless of any preference value.
                return true;
            }

            @Override
            public String getUsername() {
                return "";
            }

            @Override
            public String getPassword() {
                return "";
            }

            @Override
            public int getSocketTimeout() {
                // The socket timeout is the read timeout preference, 180 000 ms unless overridden.
                return preferenceStorage.getIntegerValue(NetworkPreferences.READ_TIMEOUT);
            }

            // Connection limit defaults to 10 from the preference key.
            @Override
            public int getMaxNbrConnections() {
                return preferenceStorage.getIntegerValue(NetworkPreferences.MAX_NBR_SERVER_CONNECTIONS);
            }

            @Override
            public int getConnectionTimeout() {
                return preferenceStorage.getIntegerValue(NetworkPreferences.CONNECT_TIMEOUT);
            }

            @Override
            public String getUserAgent() {
                return null;
            }

        });
    }

    public static CommunicationClientProvider getInstance() {
        return INSTANCE;
    }

    public CommunicationClient getCommunicationClient() {
        return aCommunicationClient;
    }
}
