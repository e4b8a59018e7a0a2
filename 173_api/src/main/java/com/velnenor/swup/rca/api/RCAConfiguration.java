package com.velnenor.swup.rca.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * RCAConfiguration class that implements {@link CommunicationConfiguration}
 * and is used for server communication configuration purpose.
 */
public final class RCAConfiguration implements CommunicationConfiguration {

    /**
     * Shared by all instances; used only to note a failed local host lookup.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final String aHost;
    private final String aPath;
    private final int aPort;
    private final String aScheme;
    private final int aConnectionTimeout;
    private final int aMaxNbrConnections;
    private final int aServerErrorWaitTimeMinutes;
    private final boolean aUploadData;
    private final File aStorageLocation;
    private final int aStorageDays;
    private final int aStorageMaxSizeMb;
    private final boolean aEncryptData;
    private final boolean aDecryptData;
    private final String aClientName;
    private final String aClientFriendlyName;
    private final String aClientVersion;
    private final String aClientUser;
    /**
     * Computed in the constructor rather than passed in, and may be null.
     */
    private final String aClientInternalIPAddress;

    /**
     * RCAConfiguration constructor. Also resolves the local host address.
     *
     * @param host the host where data shall be sent to.
     * @param path the host path to unit reports endpoint.
     * @param port the port to unit reports endpoint.
     * @param scheme the scheme to unit reports endpoint.
     * @param connectionTimeout timeout until a connection is established.
     * @param maxNbrConnections the maximum number of simultaneous connections.
     * @param serverErrorWaitTimeMinutes the wait time in minutes between retries when there is an server error.
     * @param uploadData true if activated uploadData
     * @param storageLocation used for RCA collected data
     * @param storageDays how long the data are kept
     * @param storageMaxSizeMb storage size limit in MB
     * @param encryptData if data encryption is activated
     * @param decryptData if data decryption is activated
     * @param clientName client name
     * @param clientFriendlyName client friendly name
     * @param clientVersion client version
     * @param clientUser client user
     */
    public RCAConfiguration(String host, String path, int port, String scheme, int connectionTimeout,
                            int maxNbrConnections, int serverErrorWaitTimeMinutes, boolean uploadData,
                            File storageLocation, int storageDays, int storageMaxSizeMb,
                            boolean encryptData, boolean decryptData, String clientName, String clientFriendlyName,
                            String clientVersion, String clientUser) {
        aHost = host;
        aPath = path;
        aPort = port;
        aScheme = scheme;
        aConnectionTimeout = connectionTimeout;
        aMaxNbrConnections = maxNbrConnections;
        aServerErrorWaitTimeMinutes = serverErrorWaitTimeMinutes;
        aUploadData = uploadData;
        aStorageLocation = storageLocation;
        aStorageDays = storageDays;
        aStorageMaxSizeMb = storageMaxSizeMb;
        aEncryptData = encryptData;
        aDecryptData = decryptData;
        aClientName = clientName;
        aClientFriendlyName = clientFriendlyName;
        aClientVersion = clientVersion;
        aClientUser = clientUser;

        // Stays null when the local host name cannot be resolved, so getClientInternalIPAddress
        // may return null; construction never fails on this.
        String internalIPAddress = null;
        try {
            // Resolved once here, so a later change of network address is not reflected until a
            // new configuration is built.
            internalIPAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ex) {
            // A missing address is not treated as an error; only a debug line and the trace are
            // logged and construction continues.
            aLogger.debug("Ignoring exception for unknown host");
            aLogger.trace(ex);
        }
        aClientInternalIPAddress = internalIPAddress;
    }

    @Override
    public String getHost() {
        return aHost;
    }

    /**
     * @return the host path
     */
    public String getPath() {
        return aPath;
    }

    @Override
    public int getPort() {
        return aPort;
    }

    @Override
    public String getScheme() {
        return aScheme;
    }

    @Override
    public int getConnectionTimeout() {
        return aConnectionTimeout;
    }

    @Override
    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }

    /**
     * @return the wait time in minutes between retries when there is an server error
     */
    public int getServerErrorWaitTimeMinutes() {
        return aServerErrorWaitTimeMinutes;
    }

    /**
     * @return if upload is enabled
     */
    public boolean isUploadEnabled() {
        return aUploadData;
    }

    /**
     * @return the location of the storage
     */
    public File getStorageLocation() {
        return aStorageLocation;
    }

    /**
     * @return the time period for data storing days
     */
    public int getStorageDays() {
        return aStorageDays;
    }

    /**
     * @return max size
     */
    public int getStorageMaxSizeMb() {
        return aStorageMaxSizeMb;
    }

    /**
     * @return if encryption is enabled
     */
    public boolean isEncryptionEnabled() {
        return aEncryptData;
    }

    /**
     * @return if decryption is enabled
     */
    public boolean isDecryptionEnabled() {
        return aDecryptData;
    }

    /**
     * @return client name
     */
    public String getClientName() {
        return aClientName;
    }

    /**
     * @return client version
     */
    public String getClientVersion() {
        return aClientVersion;
    }

    /**
     * @return client user
     */
    public String getClientUser() {
        return aClientUser;
    }

    /**
     * @return client's IP
     */
    public String getClientInternalIPAddress() {
        return aClientInternalIPAddress;
    }

    @Override
    public String getUserAgent() {
        // Built from the friendly name, not the client name. Example: friendly name "Tool" and
        // version "1.2" on Java 17.0.1 give "Tool/1.2 (Java/17.0.1)". A null name or version
        // appears as the text "null".
        return aClientFriendlyName + "/" + aClientVersion + " (Java/" + System.getProperty("java.version") + ")";
    }

    @Override
    public String getUsername() {
        // No credentials are supplied; the server is reached without username and password.
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    /**
     * Shares the connection timeout value, so one setting governs both connecting and waiting for
     * socket data.
     */
    @Override
    public int getSocketTimeout() {
        return getConnectionTimeout();
    }

    /**
     * Always reports pinning as used; there is no constructor setting to turn it off.
     */
    @Override
    public boolean isCertificatePinningUsed() {
        return true;
    }
}
