/*
 * Declares the connection preference keys for the communication manager, each with a default
 * value. All of them sit in the "content.dist.server" scope with ScopeType.DEFAULT. At bundle
 * start the Activator scans this class for its keys and seeds their defaults into preference
 * storage.
 */
package com.velnenor.swup.communication.manager.internal;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

/**
 *  Preference keys for CommunicationManager
 *
 */
@SuppressWarnings("javadoc")
public class CommunicationPreferences {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private CommunicationPreferences() {
    }

    /**
     * Every key below uses this scope, so renaming it moves all of them together.
     */
    public static final String PREF_SCOPE_CONN = "content.dist.server";

    public static final PreferenceKey<Integer> CONNECT_TIMEOUT =
        new PreferenceKey<>(PREF_SCOPE_CONN, "connect.timeout", 35000, ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> MAX_NBR_CONNECTIONS =
        new PreferenceKey<>(PREF_SCOPE_CONN, "max.nbr.connections", 10, ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> READ_TIMEOUT =
        new PreferenceKey<>(PREF_SCOPE_CONN, "read.timeout", 90000, ScopeType.DEFAULT);

    public static final PreferenceKey<String> SCHEME =
        new PreferenceKey<>(PREF_SCOPE_CONN, "scheme", "https", ScopeType.DEFAULT);

    public static final PreferenceKey<String> HOST_KEY =
        new PreferenceKey<>(PREF_SCOPE_CONN, "host", "update-server.example", ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> PORT_KEY =
        new PreferenceKey<>(PREF_SCOPE_CONN, "port", 443, ScopeType.DEFAULT);

    public static final PreferenceKey<String> WEB_SERVICE_PATH =
        new PreferenceKey<>(PREF_SCOPE_CONN, "webservicepath", "/ess-distribution", ScopeType.DEFAULT);

}
