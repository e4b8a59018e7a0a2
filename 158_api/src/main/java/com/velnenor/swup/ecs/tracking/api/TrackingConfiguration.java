/*
 * Holds the settings the tracking service uses to reach its server and to keep tracking data on
 * disk. All of them are fixed once at construction. The constructor stores each argument as given
 * and turns the archivation text into an ArchivationFlag, and the getters hand the values back.
 * The CommunicationConfiguration methods derive connection behaviour from these values: the socket
 * timeout reuses the connection timeout, certificate pinning is always on, and no username or
 * password is given.
 */
package com.velnenor.swup.ecs.tracking.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

import java.io.File;

/**
 * Configuration for the tracking service
 */
public final class TrackingConfiguration implements CommunicationConfiguration {

    private final String aHost;
    private final String aPath;
    private final int aPort;
    private final String aScheme;
    private final ArchivationFlag aArchivationFlag;
    private final int aConnectionTimeout;
    private final int aMaxNbrConnections;
    private final String aClientFriendlyName;
    private final String aClientVersion;

    private final File aStorageLocation;
    private final int aStorageDays;

    public enum ArchivationFlag {
        DONT_SAVE("dont.save"),
        SAVE("save"),
        SAVE_READABLE("save.readable");

        private final String aStateAsString;

        private ArchivationFlag(String iStateAsString) {
            aStateAsString = iStateAsString;
        }

        private String getStateString() {
            return aStateAsString;
        }

        /**
         * Compares the text with each flag's string, ignoring case, and falls back to DONT_SAVE
         * when nothing matches. For example, "SAVE.READABLE" gives SAVE_READABLE and "archive"
         * gives DONT_SAVE. A null string throws NullPointerException at the first comparison.
         */
        static ArchivationFlag getArchiveFlag(String iString) {
            ArchivationFlag flag = DONT_SAVE;
            for (ArchivationFlag state : ArchivationFlag.values()) {
                if (iString.equalsIgnoreCase(state.getStateString())) {
                    flag = state;
                }
            }
            return flag;
        }
    }

    public TrackingConfiguration(String trackingHost, String trackingPath,
            int trackingPort, String trackingScheme,
            int connectionTimeout, int maxNbrConnections, File storageLocation,
            int storageDays, String archivationFlag, String clientFriendlyName, String clientVersion) {

        aHost = trackingHost;
        aPath = trackingPath;
        aPort = trackingPort;
        aScheme = trackingScheme;
        aConnectionTimeout = connectionTimeout;
        aMaxNbrConnections = maxNbrConnections;
        aStorageLocation = storageLocation;
        aStorageDays = storageDays;
        // Only this argument is converted; every other argument is stored unchecked, so nulls and
        // out-of-range numbers pass straight through to the getters.
        aArchivationFlag = ArchivationFlag.getArchiveFlag(archivationFlag);
        aClientFriendlyName = clientFriendlyName;
        aClientVersion = clientVersion;
    }

    public String getHost() {
        return aHost;
    }

    public String getPath() {
        return aPath;
    }

    public int getPort() {
        return aPort;
    }

    public String getScheme() {
        return aScheme;
    }

    public int getConnectionTimeout() {
        return aConnectionTimeout;
    }

    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }

    public File getStorageLocation() {
        return aStorageLocation;
    }

    public int getStorageDays() {
        return aStorageDays;
    }

    public ArchivationFlag getAchivationFlag() {
        return aArchivationFlag;
    }

    /**
     * Reads the java.version property on every call. With name "Tool", version "2.1" and Java
     * "1.8.0", the result is "Tool/2.1 (Java/1.8.0)". A null name or version appears as the text
     * null.
     */
    public String getUserAgent() {
        return aClientFriendlyName + "/" + aClientVersion + " (Java/" +
                System.getProperty("java.version") +
                ")";
    }

    @Override
    public boolean isCertificatePinningUsed() {
        return true;
    }

    @Override
    public int getSocketTimeout() {
        return getConnectionTimeout();
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

}
