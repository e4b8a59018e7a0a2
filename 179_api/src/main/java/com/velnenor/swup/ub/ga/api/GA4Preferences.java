package com.velnenor.swup.ub.ga.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

/**
 * Internal use only, the preferences used by the Google Analytics 4 service.
 */
public final class GA4Preferences {

    private GA4Preferences() {
        // empty
    }

    private static final String QUALIFIER_GA4_DEFAULT = "analytics.ga4";
    private static final String QUALIFIER_GA4_HOST = "host";
    private static final String QUALIFIER_GA4_SCHEME = "scheme";
    private static final String QUALIFIER_GA4_SINGLE_PATH = "path.single";
    private static final String QUALIFIER_GA4_MAX_NR_OF_CONNECTIONS = "nr.of.connections";
    private static final String QUALIFIER_GA4_CONNECTION_TIMEOUT = "connection.timeout";
    private static final String QUALIFIER_GA4_PORT = "connection.port";

    /**
     * <b>Service:</b> GA4Service<br>
     * <b>Definition:</b> The host used by the Google Analytics 4 service<br>
     * <b>Type:</b> String<br>
     * <br>
     *
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> www.google-analytics.com<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> www.google-analytics.com<br>
     */
    public static final PreferenceKey<String> HOST = new PreferenceKey<String>(QUALIFIER_GA4_DEFAULT,
            QUALIFIER_GA4_HOST, "www.google-analytics.com", ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GA4Service<br>
     * <b>Definition:</b> The path used by the Google Analytics 4 service, for one or several events<br>
     * <b>Type:</b> String<br>
     * <br>
     *
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> /g/collect<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> /g/collect<br>
     */
    public static final PreferenceKey<String> SINGLE_PATH = new PreferenceKey<String>(QUALIFIER_GA4_DEFAULT,
            QUALIFIER_GA4_SINGLE_PATH, "/g/collect", ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GA4Service<br>
     * <b>Definition:</b> The scheme used by the Google Analytics 4 service<br>
     * <b>Type:</b> String<br>
     * <br>
     *
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> https<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> https<br>
     */
    public static final PreferenceKey<String> SCHEME = new PreferenceKey<String>(QUALIFIER_GA4_DEFAULT,
            QUALIFIER_GA4_SCHEME, "https", ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GA4Service<br>
     * <b>Definition:</b> The number of concurrent connections that can be established<br>
     * <b>Type:</b> Int<br>
     * <br>
     *
     * <b>Value Habitat:</b><br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> 1<br>
     */
    public static final PreferenceKey<Integer> MAX_NR_OF_CONNECTIONS = new PreferenceKey<Integer>(
            QUALIFIER_GA4_DEFAULT, QUALIFIER_GA4_MAX_NR_OF_CONNECTIONS, 1, ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GA4Service<br>
     * <b>Definition:</b> The connection timeout used by the Google Analytics 4 service<br>
     * <b>Type:</b> Int<br>
     * <br>
     *
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> 20 seconds (20000 ms)<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> 20 seconds<br>
     */
    public static final PreferenceKey<Integer> CONNECTION_TIMEOUT = new PreferenceKey<Integer>(QUALIFIER_GA4_DEFAULT,
            QUALIFIER_GA4_CONNECTION_TIMEOUT, 20000, ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GA4Service<br>
     * <b>Definition:</b> The port number used by the Google Analytics 4 service<br>
     * <b>Type:</b> Int<br>
     * <br>
     *
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> 443<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> 443<br>
     */
    public static final PreferenceKey<Integer> PORT = new PreferenceKey<Integer>(QUALIFIER_GA4_DEFAULT,
            QUALIFIER_GA4_PORT, 443, ScopeType.DEFAULT);
}
