package com.velnenor.swup.ub.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

/**
 * Defines User Behavior preferences.
 */
public final class UBPreferences {
    /**
     * Every key in this class uses this shared qualifier, so a preference is identified by the
     * pair of this qualifier and one of the names below.
     */
    private static final String QUALIFIER_UB_DEFAULT = "ub";
    /**
     * Each name must stay unchanged once shipped, because stored preferences are looked up by it.
     */
    private static final String QUALIFIER_UB_STORAGE_LOCATION = "storage.location";
    private static final String QUALIFIER_UB_EVENT_STORAGE_LOCATION = "event.storage.location";
    /**
     * The value is a whole number of days, with a default of 30.
     */
    private static final String QUALIFIER_UB_STORAGE_DAYS = "storage.days";
    /**
     * The stored name has no unit suffix, but the value is read as megabytes; the default of 50
     * means a 50 MB cap.
     */
    private static final String QUALIFIER_UB_STORAGE_MAX_SIZE_MB = "storage.max.size";
    private static final String QUALIFIER_UB_ENABLED = "enabled";
    private static final String QUALIFIER_UB_CONFIG_URL = "config.url";
    private static final String QUALIFIER_UB_CONFIG_REFRESH_RATE = "config.refresh.rate";

    /**
     * The preference key for the location of the user behavior location.
     */
    public static final PreferenceKey<String> UB_STORAGE_LOCATION =
            new PreferenceKey<String>(QUALIFIER_UB_DEFAULT, QUALIFIER_UB_STORAGE_LOCATION,
                    "userbehavior", ScopeType.DEFAULT);

    /**
     * The preference key for the location of the user behavior events.
     */
    public static final PreferenceKey<String> UB_EVENT_STORAGE_LOCATION =
            new PreferenceKey<String>(QUALIFIER_UB_DEFAULT, QUALIFIER_UB_EVENT_STORAGE_LOCATION,
                    UB_STORAGE_LOCATION.getDefault() + "/events", ScopeType.DEFAULT);

    /**
     * The preference key for the days to keep user behavior events.
     */
    public static final PreferenceKey<Integer> UB_STORAGE_DAYS =
            new PreferenceKey<Integer>(QUALIFIER_UB_DEFAULT, QUALIFIER_UB_STORAGE_DAYS, 30,
                    ScopeType.DEFAULT);

    /**
     * The preference key for the max size of the user behavior events.
     */
    public static final PreferenceKey<Integer> UB_STORAGE_MAX_SIZE_MB =
            new PreferenceKey<Integer>(QUALIFIER_UB_DEFAULT, QUALIFIER_UB_STORAGE_MAX_SIZE_MB, 50,
                    ScopeType.DEFAULT);

    /**
     * The preference key for enabling the user behavior collection.
     */
    public static final PreferenceKey<Boolean> UB_ENABLED = new PreferenceKey<Boolean>(
            QUALIFIER_UB_DEFAULT, QUALIFIER_UB_ENABLED, true, ScopeType.DEFAULT);

    /**
     * The preference key for the user behavior remote configuration URL.
     */
    public static final PreferenceKey<String> UB_CONFIG_URL = new PreferenceKey<String>(
            QUALIFIER_UB_DEFAULT, QUALIFIER_UB_CONFIG_URL,
            "https://updates.example/emma/remote-settings/remote-settings.json",
            ScopeType.DEFAULT);

    /**
     * The preference key for the user behavior remote configuration refresh rate.
     */
    public static final PreferenceKey<Integer> UB_CONFIG_REFRESH_RATE = new PreferenceKey<Integer>(
            QUALIFIER_UB_DEFAULT, QUALIFIER_UB_CONFIG_REFRESH_RATE, 15, ScopeType.DEFAULT);

    /**
     * The class only holds constant keys, and this private constructor keeps it from being
     * instantiated.
     */
    private UBPreferences() {
        // prevent instantiation
    }
}
