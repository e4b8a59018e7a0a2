package com.velnenor.swup.network;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * This class contains constants for keys in preferences storage.
 */
public class NetworkPreferences {

    /**
     * Preference key scope for general connection preferences.
     */
    public static final String PREF_SCOPE_CONN = "network.connection";

    /**
     * The maximum number of connections.
     */
    public static final PreferenceKey<Integer> MAX_NBR_SERVER_CONNECTIONS =
            new PreferenceKey<Integer>(PREF_SCOPE_CONN, "max.nbr.connections", 10, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Internet connection scheme. Think http and https.
     */
    public static final PreferenceKey<String> SCHEME =
            new PreferenceKey<String>(PREF_SCOPE_CONN, "scheme", "https", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Internet connection host. Think IP and domain name.
     */
    public static final PreferenceKey<String> HOST =
            new PreferenceKey<String>(PREF_SCOPE_CONN, "host", "software.vendor.example",
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * Internet connection port.
     */
    public static final PreferenceKey<Integer> PORT =
            new PreferenceKey<Integer>(PREF_SCOPE_CONN, "port", 443, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Connection timeout in milliseconds.
     */
    public static final PreferenceKey<Integer> CONNECT_TIMEOUT =
            new PreferenceKey<Integer>(PREF_SCOPE_CONN, "connect.timeout", 45 * 1000,
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * Read timeout in milliseconds.
     */
    public static final PreferenceKey<Integer> READ_TIMEOUT =
            new PreferenceKey<Integer>(PREF_SCOPE_CONN, "read.timeout", 180 * 1000, PreferenceKey.ScopeType.DEFAULT);

}
