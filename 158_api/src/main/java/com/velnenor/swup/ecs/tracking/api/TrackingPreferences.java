/*
 * Declares the preference keys for tracking settings, all under the qualifier "ess.tracking" and
 * all in the DEFAULT scope. Each key is paired with the value used when nothing else is set. The
 * private strings only supply the second part of each key's name; the public keys are what callers
 * read through. Integer keys hold numbers and String keys hold text, so the storage location comes
 * back as text even though TrackingConfiguration expects a File.
 */
package com.velnenor.swup.ecs.tracking.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Tracking preferences keys available to the TrackingService
 */
public class TrackingPreferences {

    /**
     * This is the shared first part of every key below, so changing it moves all tracking keys at
     * once.
     */
    private static final String QUALIFIER_TRACKING_DEFAULT = "ess.tracking";
    private static final String QUALIFIER_TRACKING_HOST = "host";
    private static final String QUALIFIER_TRACKING_PATH = "path";
    private static final String QUALIFIER_TRACKING_PORT = "port";
    private static final String QUALIFIER_TRACKING_SCHEME = "scheme";
    private static final String QUALIFIER_TRACKING_STORAGE_LOCATION = "storage.location";
    private static final String QUALIFIER_TRACKING_STORAGE_DAYS = "storage.days";
    private static final String QUALIFIER_TRACKING_CONNECTION_TIMEOUT = "connection.timeout";
    private static final String QUALIFIER_TRACKING_MAX_NBR_CONNECTIONS = "max.nbr.connections";
    private static final String QUALIFIER_TRACKING_ARCHIVATION = "archivation.flag";

    // Preference keys
    public static final PreferenceKey<String> TRACKING_HOST =
            new PreferenceKey<String>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_HOST,
                    "tracking-server.example",
                    PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<String> TRACKING_PATH =
            new PreferenceKey<String>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_PATH,
                    "/esstracking/",
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * The default of 443 pairs with the "https" scheme default below.
     */
    public static final PreferenceKey<Integer> TRACKING_PORT =
            new PreferenceKey<Integer>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_PORT,
                    443,
                    PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<String> TRACKING_SCHEME =
            new PreferenceKey<String>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_SCHEME,
                    "https",
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * 35 * 1000 evaluates to 35000, so the value is in milliseconds, matching the inline note of
     * 35 seconds.
     */
    public static final PreferenceKey<Integer> TRACKING_CONNECTION_TIMEOUT =
            new PreferenceKey<Integer>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_CONNECTION_TIMEOUT,
                    // 35 seconds as default value
                    35 * 1000,
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * Ten is only the default; the key itself accepts any integer.
     */
    public static final PreferenceKey<Integer> TRACKING_MAX_NBR_CONNECTIONS =
            new PreferenceKey<Integer>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_MAX_NBR_CONNECTIONS,
                    // 10 connections by default
                    10,
                    PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<String> TRACKING_STORAGE_LOCATION =
            new PreferenceKey<String>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_STORAGE_LOCATION,
                    "tracking",
                    PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> TRACKING_STORAGE_DAYS =
            new PreferenceKey<Integer>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_STORAGE_DAYS,
                    // 60 days data storage
                    60,
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * The default text equals DONT_SAVE's string in TrackingConfiguration.ArchivationFlag. Because
     * getArchiveFlag ignores case and falls back to DONT_SAVE, any unrecognised value stored here
     * behaves like this default.
     */
    public static final PreferenceKey<String> TRACKING_ARCHIVATION =
            new PreferenceKey<String>(QUALIFIER_TRACKING_DEFAULT,
                    QUALIFIER_TRACKING_ARCHIVATION,
                    "dont.save",
                    PreferenceKey.ScopeType.DEFAULT);
}
