/*
 * Carries the analytics tracking ID and API version, read from the remote config JSON.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UBGoogleAnalytics {

    @SerializedName("googleTrackingID")
    private final String aGoogleTrackingID;
    @SerializedName("googleAPIVersion")
    @Expose
    private final int aGoogleAPIVersion;

    public UBGoogleAnalytics(String aGoogleTrackingID, int aGoogleAPIVersion) {
        this.aGoogleTrackingID = aGoogleTrackingID;
        this.aGoogleAPIVersion = aGoogleAPIVersion;
    }

    public String getGoogleTrackingID() {
        return aGoogleTrackingID;
    }

    public int getGoogleAPIVersion() {
        return aGoogleAPIVersion;
    }
}
