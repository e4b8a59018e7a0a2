package com.velnenor.swup.ub.ga.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

/**
 * Internal use only, the preferences used by the GAService.
 */
public final class GAPreferences {

    /**
     * Private so the class holds only static keys and is never instantiated.
     */
    private GAPreferences() {
        // empty
    }

    /**
     * Every key shares this qualifier and differs only in its own qualifier, so two keys must
     * never reuse the same second qualifier string.
     */
    private static final String QUALIFIER_GA_DEFAULT = "analytics.ga";
    private static final String QUALIFIER_GA_HOST = "host";
    private static final String QUALIFIER_GA_SCHEME = "scheme";
    private static final String QUALIFIER_GA_SINGLE_PATH = "path.single";
    private static final String QUALIFIER_GA_BATCH_PATH = "path.batch";
    /**
     * Defaults to 1, so hits go out over a single connection unless the preference is changed.
     */
    private static final String QUALIFIER_GA_MAX_NR_OF_CONNECTIONS = "nr.of.connections";
    /**
     * Stored in milliseconds: 20000 means 20 seconds. The same value also serves as the socket
     * timeout in GAConfiguration.
     */
    private static final String QUALIFIER_GA_CONNECTION_TIMEOUT = "connection.timeout";
    /**
     * The default 443 matches the default scheme https; changing one without the other gives a
     * scheme and port that disagree.
     */
    private static final String QUALIFIER_GA_PORT = "connection.port";

    /**
     * <b>Service:</b> GAService<br>
     * <b>Definition:</b> The host used by the Google Analytics service<br>
     * <b>Type:</b> String<br>
     * <br>
     * 
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> www.google-analytics.com<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> www.google-analytics.com<br>
     */
    public static final PreferenceKey<String> HOST = new PreferenceKey<String>(QUALIFIER_GA_DEFAULT,
            QUALIFIER_GA_HOST, "www.google-analytics.com", ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GAService<br>
     * <b>Definition:</b> The single path used by the Google Analytics service<br>
     * <b>Type:</b> String<br>
     * <br>
     * 
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> /collect<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> /collect<br>
     */
    public static final PreferenceKey<String> SINGLE_PATH = new PreferenceKey<String>(QUALIFIER_GA_DEFAULT,
            QUALIFIER_GA_SINGLE_PATH, "/collect", ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GAService<br>
     * <b>Definition:</b> The batch path used by the Google Analytics service<br>
     * <b>Type:</b> String<br>
     * <br>
     * 
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> /batch<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> /batch<br>
     */
    public static final PreferenceKey<String> BATCH_PATH = new PreferenceKey<String>(QUALIFIER_GA_DEFAULT,
            QUALIFIER_GA_BATCH_PATH, "/batch", ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GAService<br>
     * <b>Definition:</b> The scheme used by the Google Analytics service<br>
     * <b>Type:</b> String<br>
     * <br>
     * 
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> https<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> https<br>
     */
    public static final PreferenceKey<String> SCHEME = new PreferenceKey<String>(QUALIFIER_GA_DEFAULT,
            QUALIFIER_GA_SCHEME, "https", ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GAService<br>
     * <b>Definition:</b> The number of concurrent connections that can be established<br>
     * <b>Type:</b> Int<br>
     * <br>
     * 
     * <b>Value Habitat:</b><br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> 1<br>
     */
    public static final PreferenceKey<Integer> MAX_NR_OF_CONNECTIONS = new PreferenceKey<Integer>(
            QUALIFIER_GA_DEFAULT, QUALIFIER_GA_MAX_NR_OF_CONNECTIONS, 1, ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GAService<br>
     * <b>Definition:</b> The connection timeout used by the Google Analytics service<br>
     * <b>Type:</b> Int<br>
     * <br>
     * 
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> 20 seconds (20000 ms)<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> 20 seconds<br>
     */
    public static final PreferenceKey<Integer> CONNECTION_TIMEOUT = new PreferenceKey<Integer>(QUALIFIER_GA_DEFAULT,
            QUALIFIER_GA_CONNECTION_TIMEOUT, 20000, ScopeType.DEFAULT);

    /**
     * <b>Service:</b> GAService<br>
     * <b>Definition:</b> The port number used by the Google Analytics service<br>
     * <b>Type:</b> Int<br>
     * <br>
     * 
     * <b>Value Habitat:</b><br>
     * <b>Valid Value:</b> 443<br>
     * <b>Error Value:</b> -<br>
     * <b>Default Value:</b> 443<br>
     */
    public static final PreferenceKey<Integer> PORT = new PreferenceKey<Integer>(QUALIFIER_GA_DEFAULT,
            QUALIFIER_GA_PORT, 443, ScopeType.DEFAULT);


}
