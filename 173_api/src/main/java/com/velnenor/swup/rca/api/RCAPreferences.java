package com.velnenor.swup.rca.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * RCAPreferences class which
 * handles specific RCA keys and class preferences.
 */
public class RCAPreferences {

    /**
     * Shared first part of every key below, so all RCA preferences are grouped under one
     * qualifier; changing it moves every stored setting.
     */
    private static final String QUALIFIER_RCA_DEFAULT = "rca";
    private static final String QUALIFIER_RCA_HOST = "host";
    private static final String QUALIFIER_RCA_PATH = "path";
    /**
     * Default 443 pairs with the "https" scheme default; changing one alone gives a mismatched
     * endpoint.
     */
    private static final String QUALIFIER_RCA_PORT = "port";
    private static final String QUALIFIER_RCA_SCHEME = "scheme";
    /**
     * The default is a relative path, so where data lands depends on the working directory unless
     * it is resolved against a base elsewhere.
     */
    private static final String QUALIFIER_RCA_STORAGE_LOCATION = "storage.location";
    /**
     * Default 60 days of retention, together with the 2000 MB cap below, bounds stored data by age
     * and by size.
     */
    private static final String QUALIFIER_RCA_STORAGE_DAYS = "storage.days";
    /**
     * The stored key omits the unit, while the constant and the configuration treat the value as
     * megabytes.
     */
    private static final String QUALIFIER_RCA_STORAGE_MAX_SIZE_MB = "storage.max.size";
    /**
     * The default of 35000 below is passed as the connection timeout and, through
     * getSocketTimeout, as the socket timeout too; the unit is set by CommunicationConfiguration.
     */
    private static final String QUALIFIER_RCA_CONNECTION_TIMEOUT = "connection.timeout";
    private static final String QUALIFIER_RCA_MAX_NBR_CONNECTIONS = "max.nbr.connections";
    /**
     * The stored key omits the unit; the value is read as minutes.
     */
    private static final String QUALIFIER_RCA_SERVER_ERROR_WAIT_TIME_MINUTES = "server.error.wait.time";
    /**
     * Enabled, commercial only and upload enabled default to true; forced collection defaults to
     * false.
     */
    private static final String QUALIFIER_RCA_COLLECTION_ENABLED = "collection.enabled";
    private static final String QUALIFIER_RCA_COLLECTION_FORCED = "collection.forced";
    private static final String QUALIFIER_RCA_COLLECTION_COMMERCIAL_ONLY = "collection.commercial.only";
    private static final String QUALIFIER_RCA_UPLOAD_ENABLED = "upload.enabled";
    /**
     * Encryption defaults to true while decryption defaults to false, so by default data is
     * encrypted but not decrypted.
     */
    private static final String QUALIFIER_RCA_ENCRYPTION_ENABLED = "encryption.enabled";
    private static final String QUALIFIER_RCA_DECRYPTION_ENABLED = "decryption.enabled";

    /**
     * The key used to get the host to contact for RCA.
     */
    public static final PreferenceKey<String> RCA_HOST = new PreferenceKey<String>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_HOST, "rca-host.example", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get the host path to contact for RCA.
     */
    public static final PreferenceKey<String> RCA_PATH = new PreferenceKey<String>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_PATH, "/rca", PreferenceKey.ScopeType.DEFAULT);
    /**
     * The key used to get the port to contact for RCA.
     */
    public static final PreferenceKey<Integer> RCA_PORT = new PreferenceKey<Integer>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_PORT, 443, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get the scheme to use.
     */
    public static final PreferenceKey<String> RCA_SCHEME = new PreferenceKey<String>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_SCHEME, "https", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get the location of the storage.
     */
    public static final PreferenceKey<String> RCA_STORAGE_LOCATION =
            new PreferenceKey<String>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_STORAGE_LOCATION, "diagnostics/rca", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get how long the data are kept.
     */
    public static final PreferenceKey<Integer> RCA_STORAGE_DAYS = new PreferenceKey<Integer>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_STORAGE_DAYS, 60, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get the storage maximum size
     */
    public static final PreferenceKey<Integer> RCA_STORAGE_MAX_SIZE_MB =
            new PreferenceKey<Integer>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_STORAGE_MAX_SIZE_MB, 2000, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get the connection timeout to server.
     */
    public static final PreferenceKey<Integer> RCA_CONNECTION_TIMEOUT =
            new PreferenceKey<Integer>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_CONNECTION_TIMEOUT, 35000, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get the maximum number of simultaneous connections to server.
     */
    public static final PreferenceKey<Integer> RCA_MAX_NBR_CONNECTIONS =
            new PreferenceKey<Integer>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_MAX_NBR_CONNECTIONS, 10, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get the wait time in minutes between retries when there is an server error.
     */
    public static final PreferenceKey<Integer> RCA_SERVER_ERROR_WAIT_TIME_MINUTES =
            new PreferenceKey<Integer>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_SERVER_ERROR_WAIT_TIME_MINUTES, 60, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get flag to indicate if collection is enabled.
     */
    public static final PreferenceKey<Boolean> RCA_COLLECTION_ENABLED =
            new PreferenceKey<Boolean>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_COLLECTION_ENABLED, true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get flag to indicate if collection is forced.
     */
    public static final PreferenceKey<Boolean> RCA_COLLECTION_FORCED =
            new PreferenceKey<Boolean>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_COLLECTION_FORCED, false, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get flag to indicate if collection is commercial only.
     */
    public static final PreferenceKey<Boolean> RCA_COLLECTION_COMMERCIAL_ONLY =
            new PreferenceKey<Boolean>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_COLLECTION_COMMERCIAL_ONLY, true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get flag to indicate if upload is enabled.
     */
    public static final PreferenceKey<Boolean> RCA_UPLOAD_ENABLED = new PreferenceKey<Boolean>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_UPLOAD_ENABLED, true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get flag to indicate if encryption is enabled.
     */
    public static final PreferenceKey<Boolean> RCA_ENCRYPTION_ENABLED =
            new PreferenceKey<Boolean>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_ENCRYPTION_ENABLED, true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The key used to get flag to indicate if decryption is enabled.
     */
    public static final PreferenceKey<Boolean> RCA_DECRYPTION_ENABLED =
            new PreferenceKey<Boolean>(QUALIFIER_RCA_DEFAULT,
            QUALIFIER_RCA_DECRYPTION_ENABLED, false, PreferenceKey.ScopeType.DEFAULT);

}
