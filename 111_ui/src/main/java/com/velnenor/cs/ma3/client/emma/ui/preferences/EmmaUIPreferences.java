package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Emma UI specific preferences containing static fields providing {@link PreferenceKey} to the configuration values.
 */
public class EmmaUIPreferences {

    private static final String QUALIFIER_DEFAULT = "emma.ui";

    /**
     * The number of days of collected logs.
     */
    public static final PreferenceKey<Integer> COLLECT_LOGS_NR_OF_DAYS =
            new PreferenceKey<>(QUALIFIER_DEFAULT, "collect.logs.days", 7, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The file patterns used when logs are collected to specify which files that may be collected.
     */
    public static final PreferenceKey<String> COLLECT_LOGS_REGEX =
            new PreferenceKey<>(QUALIFIER_DEFAULT, "collect.logs.regex", "^[a-zA-Z]*_(.*?)?_?\\d{4}-\\d{2}-\\d{2}_\\d{2}\\.\\d{2}\\.\\d{2}.*\\.log$", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The wild cards used to specify filter when structuring extracted logs.
     */
    public static final PreferenceKey<String> EXTRACTION_STRUCTURE_PATTERN =
            new PreferenceKey<>(QUALIFIER_DEFAULT, "extraction.structure.pattern", "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The folder names in extracted file structure.
     */
    public static final PreferenceKey<String> EXTRACTION_STRUCTURE_FOLDER =
            new PreferenceKey<>(QUALIFIER_DEFAULT, "extraction.structure.folder", "", PreferenceKey.ScopeType.DEFAULT);
}
