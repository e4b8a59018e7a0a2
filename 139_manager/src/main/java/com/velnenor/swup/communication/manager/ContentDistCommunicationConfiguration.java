package com.velnenor.swup.communication.manager;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.internal.CommunicationPreferences;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * Communication configuration for the content distribution server, built from the stored
 * "content.dist.server" preferences (the same ones the CommunicationManager connects with). The
 * values are read once, when the configuration is created. No credentials are given; a null user
 * agent lets the client build its own from the client info.
 */
public class ContentDistCommunicationConfiguration implements CommunicationConfiguration {

    /** Preference key of the host of the content distribution server. */
    public static final PreferenceKey<String> HOST_KEY = CommunicationPreferences.HOST_KEY;

    private final String aScheme;
    private final String aHost;
    private final int aPort;
    private final int aConnectionTimeout;
    private final int aSocketTimeout;
    private final int aMaxNbrConnections;

    /**
     * Creates a configuration from the currently stored preferences.
     */
    public ContentDistCommunicationConfiguration() {
        PreferenceStorage vStorage = PreferenceStorageProvider.getStorageService();
        aScheme = vStorage.getStringValue(CommunicationPreferences.SCHEME);
        aHost = vStorage.getStringValue(HOST_KEY);
        aPort = vStorage.getIntegerValue(CommunicationPreferences.PORT_KEY);
        aConnectionTimeout = vStorage.getIntegerValue(CommunicationPreferences.CONNECT_TIMEOUT);
        aSocketTimeout = vStorage.getIntegerValue(CommunicationPreferences.READ_TIMEOUT);
        aMaxNbrConnections = vStorage.getIntegerValue(CommunicationPreferences.MAX_NBR_CONNECTIONS);
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getHost() {
        return aHost;
    }

    @Override
    public int getPort() {
        return aPort;
    }

    @Override
    public int getConnectionTimeout() {
        return aConnectionTimeout;
    }

    @Override
    public int getSocketTimeout() {
        return aSocketTimeout;
    }

    @Override
    public String getScheme() {
        return aScheme;
    }

    @Override
    public boolean isCertificatePinningUsed() {
        // The content is served by the same service as ESS, which always gets certificate
        // verification.
        return true;
    }

    @Override
    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }
}
