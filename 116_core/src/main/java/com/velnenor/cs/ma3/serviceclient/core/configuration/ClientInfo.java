package com.velnenor.cs.ma3.serviceclient.core.configuration;

/**
 * Identifies the client application that runs the service client core: its tag, its application
 * id and its version.
 */
public class ClientInfo {

    private final String aClientTag;

    private final String aClientApplicationId;

    private final ClientVersion aVersion;

    /**
     * Creates the client info.
     * 
     * @param pClientTag
     *            the tag of the client
     * @param pClientApplicationId
     *            the application id of the client
     * @param pVersion
     *            the version of the client, may be null if unknown
     */
    public ClientInfo(String pClientTag, String pClientApplicationId, ClientVersion pVersion) {
        aClientTag = pClientTag;
        aClientApplicationId = pClientApplicationId;
        aVersion = pVersion;
    }

    /**
     * @return the tag of the client
     */
    public String getClientTag() {
        return aClientTag;
    }

    /**
     * @return the application id of the client
     */
    public String getClientApplicationId() {
        return aClientApplicationId;
    }

    /**
     * @return the version of the client, or null if unknown
     */
    public ClientVersion getVersion() {
        return aVersion;
    }
}
