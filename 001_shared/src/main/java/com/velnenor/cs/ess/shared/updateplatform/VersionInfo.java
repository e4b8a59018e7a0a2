package com.velnenor.cs.ess.shared.updateplatform;

/**
 * VersionInfo contains all the data which is needed for identifying a certain
 * version of a product for a specific {@link UpdatePlatform}.
 * 
 */
public interface VersionInfo extends Comparable<VersionInfo> {

    /**
     * Returns the software version as a single field.
     */
    String getSingleFieldSoftwareVersion();
}
