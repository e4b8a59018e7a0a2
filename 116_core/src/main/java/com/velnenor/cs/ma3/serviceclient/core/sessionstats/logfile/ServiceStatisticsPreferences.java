/*
 * Declares the preference keys behind the service statistics log, all under one qualifier: whether
 * logging is on (default false), the log file path, and how many days entries are kept (default
 * 60).
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.logfile;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.io.File;

public class ServiceStatisticsPreferences {

    private static final String QUALIFIER = "service.statistics";
    /**
     * Built with File.separator, giving ./log/service/service.log on systems that use "/"; the
     * path is relative to the working directory.
     */
    private static final String DEFAULT_LOG_PATH = new StringBuilder(".").append(File.separator).append("log")
            .append(File.separator).append("service").append(File.separator).append("service.log").toString();

    public static final PreferenceKey<Boolean> SERVICE_STATISTICS_ENABLED = new PreferenceKey<>(QUALIFIER, "enabled",
            false, PreferenceKey.ScopeType.DEFAULT);
    public static final PreferenceKey<String> SERVICE_STATISTICS_FILE = new PreferenceKey<>(QUALIFIER, "log.file",
            DEFAULT_LOG_PATH, PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> SERVICE_STATISTICS_STORAGE_DAYS = new PreferenceKey<>(QUALIFIER,
            "statistics.storage.days", 60, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Only the static keys are meant to be used, so no instances can be created.
     */
    private ServiceStatisticsPreferences() { // NOPMD MissingStaticMethodInNonInstantiatableClass
        // Utility
    }
}
