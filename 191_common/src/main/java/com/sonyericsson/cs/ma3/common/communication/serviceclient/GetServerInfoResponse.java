package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

import java.util.Map;

/**
 * Response to a {@link GetServerInfoRequest}.
 */
public class GetServerInfoResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The name of the server. */
    private final String aServerName;

    /** The server settings, by name. */
    private final Map<String, String> aSettings;

    /**
     * Creates the response.
     *
     * @param pServerName the name of the server
     * @param pSettings the server settings, by name
     */
    public GetServerInfoResponse(String pServerName, Map<String, String> pSettings) {
        aServerName = pServerName;
        aSettings = pSettings;
    }

    /**
     * Gets the name of the server.
     *
     * @return the name of the server
     */
    public String getServerName() {
        return aServerName;
    }

    /**
     * Gets the server settings, by name.
     *
     * @return the server settings, by name
     */
    public Map<String, String> getSettings() {
        return aSettings;
    }
}
