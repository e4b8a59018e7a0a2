/*
 * Holds the adapter's preference keys as constants. Each key pairs a qualifier with a key name, a
 * default value and the DEFAULT scope. Callers read them through a preference storage service, as
 * ProductRepoServiceImpl does with the product synchronizer interval. The private constructor
 * keeps the class a pure constant holder.
 */
package com.velnenor.cs.ma.fc.core.adapter.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Adapter preferences.
 *
 */
public final class AdapterPreferences {

    /**
     * The qualifiers name the preference node. The two synchronizer keys share INTERVAL_KEY and
     * stay distinct only because their qualifiers differ.
     */
    private static final String QUALIFIER_LOCAL_STORAGE_DEFAULT = "ess.localstorage";
    private static final String QUALIFIER_LOCAL_STORAGE_KEEP_INCOMPLETE_SERVICES = "keep.incomplete";
    private static final String QUALIFIER_PRODUCT_SYNCHRONIZER_INTERVAL = "product.synchronizer";
    private static final String QUALIFIER_SECURITYSTATE_SYNCHRONIZER_INTERVAL = "securitystate.synchronizer";
    private static final String QUALIFIER_FORCE_VERSION = "force.version";

    /**
     * Shared key name for both synchronizer intervals. Their defaults of 120 are minutes for the
     * product synchronizer, which ProductRepoServiceImpl converts to milliseconds.
     */
    private static final String INTERVAL_KEY = "interval";

    private static final String VALUE_KEY = "value";

    /**
     * Preference key for how long incomplete services should be kept.
     */
    public static final PreferenceKey<Long> KEEP_INCOMPLETE_SERVICES = new PreferenceKey(
        QUALIFIER_LOCAL_STORAGE_DEFAULT, QUALIFIER_LOCAL_STORAGE_KEEP_INCOMPLETE_SERVICES, 10080l,
        PreferenceKey.ScopeType.DEFAULT);

    /**
     * Preference key for the product synchronizer waiting time in minutes.
     */
    public static final PreferenceKey<Long> PRODUCT_SYNCHER_WAITING_TIME = new PreferenceKey(QUALIFIER_PRODUCT_SYNCHRONIZER_INTERVAL,
        INTERVAL_KEY,
        120l, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Preference key for the security state synchronizer waiting time.
     */
    public static final PreferenceKey<Long> SECURITYSTATE_SYNCHER_WAITING_TIME = new PreferenceKey(QUALIFIER_SECURITYSTATE_SYNCHRONIZER_INTERVAL,
        INTERVAL_KEY,
        120l, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Unlike the other keys, this one holds a String and uses the qualifier-plus-VALUE_KEY pair.
     */
    public static final PreferenceKey<String> FORCE_VERSION = new PreferenceKey(QUALIFIER_FORCE_VERSION,
        VALUE_KEY,
        "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Never instantiated; only the static keys are used.
     */
    private AdapterPreferences() {
    }
}
