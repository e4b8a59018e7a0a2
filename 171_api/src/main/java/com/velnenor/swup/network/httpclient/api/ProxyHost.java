package com.velnenor.swup.network.httpclient.api;

/**
 * Interface for a proxy host
 */
public interface ProxyHost {

    /**
     * The hostname, can use IP
     */
    String getHostName();

    /**
     * Which scheme is this host used over. Ex: http, https etc.
     */
    String getScheme();

    /**
     * Port, can be null if unknown
     */
    Integer getPort();
}
