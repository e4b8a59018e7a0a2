/*
 * Immutable holder that pairs a host URL with a local storage File. Both values are stored exactly
 * as given, with no null or format check.
 */
package com.velnenor.cs.ess.tracking;

import java.io.File;
import java.net.URL;

public class TrackingConfig {

    private final URL aHost;
    private final File aStorageLocation;

    public TrackingConfig(final URL host, final File storageLocation) {
        aHost = host;
        aStorageLocation = storageLocation;
    }

    public URL getHost() {
        return aHost;
    }

    public File getStorageLocation() {
        return aStorageLocation;
    }
}
