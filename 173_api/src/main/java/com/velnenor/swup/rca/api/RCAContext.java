package com.velnenor.swup.rca.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * RCAContext class that is used for RCA context configuration purpose.
 */
public final class RCAContext {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The zone offset has no colon, e.g. "2024-01-02 13:05:09 +0100".
     */
    private static final String RCA_CLIENT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    private final boolean aCollectionEnabled;
    private final boolean aCollectionForced;
    private final boolean aCollectionOnlyCommercial;
    private final String aClientName;
    private final String aClientUser;
    private final String aClientVersion;
    private final String aClientInternalIPAddress;
    /**
     * Holds formatted text, not a time value, so callers cannot recompute it in another zone.
     */
    private final String aClientTime;

    /**
     * RCAContext constructor. Also resolves the local host address and records the current client time.
     *
     * @param collectionEnabled if collection is enabled
     * @param collectionForced if collection is forced
     * @param collectionOnlyCommercial if collection is commercial only
     * @param clientName client name
     * @param clientVersion client version
     * @param clientUser client user
     */
    public RCAContext(boolean collectionEnabled, boolean collectionForced, boolean collectionOnlyCommercial,
                      String clientName, String clientVersion, String clientUser) {
        aCollectionEnabled = collectionEnabled;
        // Assignment order differs from the parameter order; each field still receives its own
        // argument.
        aCollectionOnlyCommercial = collectionOnlyCommercial;
        aCollectionForced = collectionForced;
        aClientName = clientName;
        aClientVersion = clientVersion;
        aClientUser = clientUser;

        String internalIPAddress = null;
        try {
            // Stays null on failure, so getClientInternalIPAddress may return null.
            internalIPAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ex) {
            aLogger.debug("Ignoring exception for unknown host");
            aLogger.trace(ex);
        }
        aClientInternalIPAddress = internalIPAddress;
        // Captured once at construction in the JVM default zone; the stored string never advances,
        // so a context reused later still reports its creation time.
        aClientTime = ZonedDateTime.ofInstant(Instant.now(), ZoneOffset.systemDefault())
                .format(DateTimeFormatter.ofPattern(RCA_CLIENT_TIME_FORMAT));
    }

    /**
     * @return if collection is enabled
     */
    public boolean isCollectionEnabled() {
        return aCollectionEnabled;
    }

    /**
     * @return if collection is forced
     */
    public boolean isCollectionForced() {
        return aCollectionForced;
    }

    /**
     * @return if collection is commercial only
     */
    public boolean isCollectionOnlyCommercial() {
        return aCollectionOnlyCommercial;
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

    /**
     * @return Client time string
     */
    public String getClientTime() {
        return aClientTime;
    }

}
