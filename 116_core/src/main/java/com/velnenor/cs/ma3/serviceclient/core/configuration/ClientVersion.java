package com.velnenor.cs.ma3.serviceclient.core.configuration;

/**
 * The version of the client application.
 */
public class ClientVersion {

    private final String aVersion;

    /**
     * Creates the client version.
     * 
     * @param pVersion
     *            the version string
     */
    public ClientVersion(String pVersion) {
        aVersion = pVersion;
    }

    /**
     * @return the version string
     */
    public String getVersion() {
        return aVersion;
    }
}
