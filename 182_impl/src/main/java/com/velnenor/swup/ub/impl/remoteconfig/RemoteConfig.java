/*
 * Gson-mapped root of the remote config JSON. Its "UserBehavior" object becomes the UBConfig that
 * UBRemoteConfigUtil parses and UBStorageImpl persists.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteConfig {

    @SerializedName("UserBehavior")
    @Expose
    private final UBConfig aUBConfig;

    public RemoteConfig(UBConfig aUBConfig) {
        this.aUBConfig = aUBConfig;
    }

    public UBConfig getUBConfig() {
        return aUBConfig;
    }

}
