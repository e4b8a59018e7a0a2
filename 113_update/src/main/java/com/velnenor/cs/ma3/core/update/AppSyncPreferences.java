package com.velnenor.cs.ma3.core.update;

import com.velnenor.cs.ma3.core.update.internal.UpdateProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

/**
 * Localize the properties needed to configure the UpdateService
 * i.e. determine if application versions are to be downloaded and
 * if they are to be applied.
 * Also provides the interval between periodic version checks.
 *
 *
 */
public class AppSyncPreferences {

    private PreferenceStorage aPreferenceStore;
    private final String aAppsyncResourceUrlRoot;
    private long aVersionCheckInterval;

    /**
     * Constructor
     */
    public AppSyncPreferences() {
        // The storage service is kept for the flags below, which are read on every call so
        // preference changes take effect without a new instance.
        aPreferenceStore = PreferenceStorageProvider.getStorageService();
        // The URL root and the interval are read once here; later preference changes are not seen
        // by this instance.
        aAppsyncResourceUrlRoot = aPreferenceStore.getStringValue(UpdateProperties.APPSYNC_RESOURCE_URL_ROOT);
        aVersionCheckInterval = aPreferenceStore.getLongValue(UpdateProperties.VERSION_CHECK_INTERVAL);
    }

    /**
     * Returns application resources base URL path.
     *
     * @return A URL path string
     */
    public String getAppsyncResourceUrlRoot() {
        return aAppsyncResourceUrlRoot;
    }

    /**
     * Will the update service allow application updates to be downloaded?
     */
    public boolean isDownloadEnabled() {
        return aPreferenceStore.getBooleanValue(UpdateProperties.APPSYNC_DOWNLOAD);
    }

    /**
     * Will the update service allow application updates to be applied
     * i.e. will the updater application launch.
     */
    public boolean isApplyEnabled() {
        return aPreferenceStore.getBooleanValue(UpdateProperties.APPSYNC_APPLY);
    }

    /**
     * Is version check enabled
     */
    public boolean isVersionCheckEnabled() {
        return aPreferenceStore.getBooleanValue(UpdateProperties.VERSION_CHECK);
    }

    /**
     * Returns the time in minutes that should pass between the automatic update checks.
     */
    public long getPeriodicVersionCheckInterval() {
        return aVersionCheckInterval;
    }
}
