/*
 * Immutable holder for the "UserBehavior" section of the remote config: whether sending is on, the
 * sampling fraction and the analytics settings. Gson fills it from JSON, or callers build it with
 * the constructor.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UBConfig {

    /**
     * The class has no no-argument constructor, so Gson does not run one, and a missing key leaves
     * this field false.
     */
    @SerializedName("sendingEnabled")
    @Expose
    private final boolean aSendingEnabled;
    @SerializedName("collectionSampling")
    @Expose
    private final UBCollectionSampling aCollectionSampling;
    @SerializedName("GoogleAnalytics")
    @Expose
    private final UBGoogleAnalytics aGoogleAnalytics;

    public UBConfig(boolean aSendingEnabled, UBCollectionSampling aCollectionSampling, UBGoogleAnalytics aGoogleAnalytics) {
        this.aSendingEnabled = aSendingEnabled;
        this.aCollectionSampling = aCollectionSampling;
        this.aGoogleAnalytics = aGoogleAnalytics;
    }

    public boolean isSendingEnabled() {
        return aSendingEnabled;
    }

    public UBCollectionSampling getCollectionSampling() {
        return aCollectionSampling;
    }

    public UBGoogleAnalytics getGoogleAnalytics() {
        return aGoogleAnalytics;
    }
}
