/*
 * Holds the user-behaviour settings, read from preference storage once when an instance is built.
 * The two directory settings are joined to the application data path and made absolute, and the
 * other fields are copied unchanged. The getters only return these stored values, so a changed
 * preference takes effect only in a new instance, which UBServiceImpl creates on every
 * initializeService call.
 */
package com.velnenor.swup.ub.impl;

import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.uac.UACHelper;
import com.velnenor.swup.ub.api.UBClientConfiguration;
import com.velnenor.swup.ub.api.UBPreferences;

import java.io.File;

/**
 * This class represents the configuration properties available for the User Behaviour Client.
 * Used mainly by {@link UBStorageImpl} and {@link UBRemoteConfigUtil} producers.
 */
public class UBClientConfigImpl implements UBClientConfiguration {

    private final File aStorageLocation = new File(
        UACHelper.getInstance().getAppDataPath() + File.separator
            + PreferenceStorageProvider.getStorageService().getStringValue(UBPreferences.UB_STORAGE_LOCATION)).
            getAbsoluteFile();

    private final int aStorageDays;

    /**
     * Size limit in megabytes, passed through as stored.
     */
    private final int aStorageMaxSizeMb;

    private final String aRemoteConfigUrl;

    /**
     * UBServiceImpl uses this as the period, in minutes, between remote configuration checks.
     */
    private final int aRemoteConfigRefreshRate;

    /**
     * Built the same way as the storage location, from a separate preference key.
     */
    private final File aEventStorageLocation = new File(
        UACHelper.getInstance().getAppDataPath() + File.separator
            + PreferenceStorageProvider.getStorageService().getStringValue(UBPreferences.UB_EVENT_STORAGE_LOCATION)).
            getAbsoluteFile();

    /**
     * Construct a UBClientConfigImpl.
     */
    public UBClientConfigImpl() {
        // Each value is read once here; later edits to preference storage do not reach this
        // object.
        aStorageDays = PreferenceStorageProvider.getStorageService().getIntegerValue(UBPreferences.UB_STORAGE_DAYS);
        aStorageMaxSizeMb =
            PreferenceStorageProvider.getStorageService().getIntegerValue(UBPreferences.UB_STORAGE_MAX_SIZE_MB);
        aRemoteConfigUrl = PreferenceStorageProvider.getStorageService().getStringValue(UBPreferences.UB_CONFIG_URL);
        aRemoteConfigRefreshRate =
            PreferenceStorageProvider.getStorageService().getIntegerValue(UBPreferences.UB_CONFIG_REFRESH_RATE);
    }

    @Override
    public File getStorageLocation() {
        // Returns the same File object on every call.
        return aStorageLocation;
    }

    @Override
    public File getEventInfoStorageLocation() {
        return aEventStorageLocation;
    }

    @Override
    public int getStorageDays() {
        return aStorageDays;
    }

    @Override
    public int getStorageMaxSizeMb() {
        return aStorageMaxSizeMb;
    }

    @Override
    public String getRemoteConfigUrl() {
        return aRemoteConfigUrl;
    }

    @Override
    public int getRemoteConfigRefreshRate() {
        return aRemoteConfigRefreshRate;
    }

    /**
     * Lists every setting except the event-info storage location.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("User Behaviour Configuration [");
        sb.append("Storage Location=").append(aStorageLocation);
        sb.append(", Max Storage Days=").append(aStorageDays);
        sb.append(", Storage Max Size Mb=").append(aStorageMaxSizeMb);
        sb.append(", Server Configuration URL=").append(aRemoteConfigUrl);
        sb.append(", Server Configuration Refresh Rate=").append(aRemoteConfigRefreshRate);
        sb.append("]");
        return sb.toString();
    }
}
