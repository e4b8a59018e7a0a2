package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.SerializedName;

/**
 * This class will hold a remote config object and also contain information
 * whether this config object is coming from remote server or from local
 * cached data.
 */
public class RemoteConfigHolder {

    /**
     * Only this field is named for Gson; the cached flag is never taken from JSON.
     */
    @SerializedName("config")
    private final RemoteConfig aServerConfig;

    private final boolean aCachedData;

    public RemoteConfigHolder(RemoteConfig aServerConfig, boolean aCachedData) {
        this.aServerConfig = aServerConfig;
        this.aCachedData = aCachedData;
    }

    public RemoteConfig getConfig() {
        return aServerConfig;
    }

    public boolean isCachedData() {
        return aCachedData;
    }
}
