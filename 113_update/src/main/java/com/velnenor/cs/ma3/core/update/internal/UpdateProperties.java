package com.velnenor.cs.ma3.core.update.internal;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Update module properties.
 */
public final class UpdateProperties {

    /**
     * All keys share this qualifier. Activator registers the defaults of the keys that
     * PreferenceKeyScanner finds in this class, so a key added here gets its default registered at
     * bundle start.
     */
    private static final String QUALIFIER = "application.update";

    /** If true updates will be downloaded (true by default). */
    public static final PreferenceKey<Boolean> APPSYNC_DOWNLOAD =
        new PreferenceKey<Boolean>(QUALIFIER, "download", true, PreferenceKey.ScopeType.DEFAULT);

    /** If true downloaded updates will be applied (true by default). */
    public static final PreferenceKey<Boolean> APPSYNC_APPLY =
        new PreferenceKey<Boolean>(QUALIFIER, "apply", true, PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<String> APPSYNC_RESOURCE_URL_ROOT =
        new PreferenceKey<String>(QUALIFIER, "url.root", "http://software.example/ns",
            PreferenceKey.ScopeType.DEFAULT);

    /** If true, the application version will be checked periodically. */
    public static final PreferenceKey<Boolean> VERSION_CHECK =
        new PreferenceKey<Boolean>(QUALIFIER, "version.check", true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Default interval between successive version checks.
     */
    public static final PreferenceKey<Long> VERSION_CHECK_INTERVAL =
        new PreferenceKey<Long>(QUALIFIER, "version.check.interval", new Long(15), PreferenceKey.ScopeType.DEFAULT);

    private UpdateProperties() {
        // Not intended for instantiation.
    }
}
