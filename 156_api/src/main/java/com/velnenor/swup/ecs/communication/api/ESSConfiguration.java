/*
 * Mutable set of connection settings for the server: an authentication flag and credentials,
 * scheme, host, port, two paths, user agent, a connection limit and two timeouts. It is a
 * CommunicationConfiguration from the HTTP client API, and it is the input that ESSFacadeProvider
 * turns into an ESSFacade. The copy constructor lets a caller change a duplicate without touching
 * the source.
 */
package com.velnenor.swup.ecs.communication.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

public class ESSConfiguration implements CommunicationConfiguration {

    private boolean aUseAuthentication;
    private String aUserAgent;

    private String aUsername;
    private String aPassword;

    private String aScheme;
    private String aHost;
    private int aPort;

    private String aWebservicePath;

    private String aAccessPath;

    /**
     * Stored as plain ints. No setter checks the range, so zero or negative values are kept as
     * given.
     */
    private int aConnectionTimeout;
    private int aMaxNbrConnections;
    private int aSocketTimeout;

    /**
     * Leaves every field at its Java default: false for the flag, null for the strings and 0 for
     * the port and the three ints.
     */
    public ESSConfiguration() {
    }

    /**
     * Copies each of the twelve fields one by one, so a field added later must be added here as
     * well or copies will lose it. Strings are shared, which is harmless because they are
     * immutable. A null argument throws NullPointerException at the first read.
     */
    public ESSConfiguration(final ESSConfiguration pCfg) {
        aUseAuthentication = pCfg.aUseAuthentication;
        aUserAgent = pCfg.aUserAgent;

        aUsername = pCfg.aUsername;
        aPassword = pCfg.aPassword;

        aScheme = pCfg.aScheme;
        aHost = pCfg.aHost;
        aPort = pCfg.aPort;

        aWebservicePath = pCfg.aWebservicePath;
        aAccessPath = pCfg.aAccessPath;

        aConnectionTimeout = pCfg.aConnectionTimeout;
        aMaxNbrConnections = pCfg.aMaxNbrConnections;
        aSocketTimeout = pCfg.aSocketTimeout;
    }

    public boolean getUseAuthentication() {
        return aUseAuthentication;
    }

    public void setUseAuthentication(final boolean pUseAuthentication) {
        aUseAuthentication = pUseAuthentication;
    }

    public String getUserAgent() {
        return aUserAgent;
    }

    /**
     * setUserAgent, setUsername, setPassword, setHost, setWebservicePath and setPort return this
     * so their calls can be chained. The other setters return void and end a chain.
     */
    public ESSConfiguration setUserAgent(final String pUserAgent) {
        aUserAgent = pUserAgent;
        return this;
    }

    public String getUsername() {
        return aUsername;
    }

    public ESSConfiguration setUsername(final String pUsername) {
        aUsername = pUsername;
        return this;
    }

    public String getPassword() {
        return aPassword;
    }

    public ESSConfiguration setPassword(final String pPassword) {
        aPassword = pPassword;
        return this;
    }

    public String getHost() {
        return aHost;
    }

    public ESSConfiguration setHost(final String pHost) {
        aHost = pHost;
        return this;
    }

    public String getWebservicePath() {
        return aWebservicePath;
    }

    public ESSConfiguration setWebservicePath(final String pWebService) {
        aWebservicePath = pWebService;
        return this;
    }

    public int getPort() {
        return aPort;
    }

    public ESSConfiguration setPort(final int pPort) {
        aPort = pPort;
        return this;
    }

    public String getAccessPath() {
        return aAccessPath;
    }

    public void setAccessPath(final String pAccess) {
        aAccessPath = pAccess;
    }

    public int getConnectionTimeout() {
        return aConnectionTimeout;
    }

    public void setConnectionTimeout(final int pConnectionTimeout) {
        aConnectionTimeout = pConnectionTimeout;
    }

    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }

    public void setMaxNbrConnections(final int pMaxNbrConnections) {
        aMaxNbrConnections = pMaxNbrConnections;
    }

    public int getSocketTimeout() {
        return aSocketTimeout;
    }

    public void setSocketTimeout(final int pSocketTimeout) {
        aSocketTimeout = pSocketTimeout;
    }

    public void setScheme(final String pScheme) {
        aScheme = pScheme;
    }

    public String getScheme() {
        return aScheme;
    }

    @Override
    public boolean isCertificatePinningUsed() {
        return true; // Service connectivity will always get certificate verification
    }

    @Override
    public String toString() {
        // Lists the fields by label in alphabetical order, separated by commas. Null strings print
        // as null.
        final StringBuilder sb = new StringBuilder("ESSConfiguration: ");
        sb.append("AccessPath: ");
        sb.append(aAccessPath);
        sb.append(", ");
        sb.append("ConnectionTimeout: ");
        sb.append(aConnectionTimeout);
        sb.append(", ");
        sb.append("Host: ");
        sb.append(aHost);
        sb.append(", ");
        sb.append("MaxNbrConnections: ");
        sb.append(aMaxNbrConnections);
        sb.append(", ");
        // Only the label and a fixed text are written for the password, so the stored value never
        // reaches the output.
        sb.append("Password: ");
        sb.append("you whish");
        sb.append(", ");
        sb.append("Port: ");
        sb.append(aPort);
        sb.append(", ");
        sb.append("Scheme: ");
        sb.append(aScheme);
        sb.append(", ");
        sb.append("SocketTimeout: ");
        sb.append(aSocketTimeout);
        sb.append(", ");
        sb.append("UseAuthentication: ");
        sb.append(aUseAuthentication);
        sb.append(", ");
        sb.append("UserAgent: ");
        sb.append(aUserAgent);
        sb.append(", ");
        sb.append("Username: ");
        sb.append(aUsername);
        sb.append(", ");
        sb.append("WebservicePath: ");
        sb.append(aWebservicePath);
        return sb.toString();
    }
}
