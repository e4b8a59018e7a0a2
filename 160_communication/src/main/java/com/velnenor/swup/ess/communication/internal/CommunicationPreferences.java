/*
 * Preference keys sharing one scope, each with a default and ScopeType.DEFAULT, covering connect
 * and read timeouts, host, port and web service path.
 */
package com.velnenor.swup.ess.communication.internal;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

public class CommunicationPreferences {

    /**
     * Scope name shared by every key below, so changing it moves all of them together.
     */
    public static final String PREF_SCOPE_CONN = "content.dist.server";

    /**
     * Default value is 35 * 1000 = 35000; the read timeout default is 45 * 1000 = 45000.
     */
    public static final PreferenceKey<Integer> CONNECT_TIMEOUT = new PreferenceKey<Integer>(
            PREF_SCOPE_CONN, "connect.timeout", Integer.valueOf(35 * 1000), ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> READ_TIMEOUT = new PreferenceKey<Integer>(
            PREF_SCOPE_CONN, "read.timeout", Integer.valueOf(45 * 1000), ScopeType.DEFAULT);

    public static final PreferenceKey<String> HOST_KEY = new PreferenceKey<String>(PREF_SCOPE_CONN,
            "host", "distribution.vendor.example", ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> PORT_KEY = new PreferenceKey<Integer>(
            PREF_SCOPE_CONN, "port", Integer.valueOf(80), ScopeType.DEFAULT);

    /**
     * Default path "/ess-distribution", kept beside host and port.
     */
    public static final PreferenceKey<String> WEB_SERVICE_PATH = new PreferenceKey<String>(
            PREF_SCOPE_CONN, "webservicepath", "/ess-distribution", ScopeType.DEFAULT);

}
