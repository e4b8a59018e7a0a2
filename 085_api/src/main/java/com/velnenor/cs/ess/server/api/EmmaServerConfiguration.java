package com.velnenor.cs.ess.server.api;

/**
 *  A class to encapsulate configuration connection details to the ess.
 *
 */
public class EmmaServerConfiguration {
    /**
     * Every field starts unset, so a null string or a port of 0 means the matching setter was
     * never called. Nothing here checks values, and each setter overwrites the field as given,
     * null included.
     */
    private String aUsername;
    private String aPassword;
    private String aHost;
    /**
     * A port of 0 is indistinguishable here from a port that was never set.
     */
    private int aPort;
    private String aWebservicePath;
    /**
     * The product listing of the facade is scoped to this path, so an unset value changes what
     * listProducts covers.
     */
    private String aRestrictedPath;

    /**
    * Retrieves the username
    *
    * @return the username
    */
    public String getUsername() {
        return aUsername;
    }
    /**
    * Sets the username
    *
    * @param aUsername the user name
    * @return this
    */
    public EmmaServerConfiguration setUsername(String aUsername) {
        // The setters return this so a configuration can be built in one chained expression before
        // it is passed to provideServer.
        this.aUsername = aUsername;
        return this;
    }
    /**
    * Retrieves the password
    *
    * @return the password
    */
    public String getPassword() {
        return aPassword;
    }
    /**
    * Sets the password
    *
    * @param aPassword the password
    * @return this
    */
    public EmmaServerConfiguration setPassword(String aPassword) {
        this.aPassword = aPassword;
        return this;
    }
    /**
    * Retrieves the host
    *
    * @return the host
    */
    public String getHost() {
        return aHost;
    }
    /**
    * Sets the host
    *
    * @param aHost the host
    * @return this
    */
    public EmmaServerConfiguration setHost(String aHost) {
        this.aHost = aHost;
        return this;
    }
    /**
    * Retrieves the web service path
    *
    * @return the web service path
    */
    public String getWebservicePath() {
        return aWebservicePath;
    }
    /**
    * Sets the web service path
    *
    * @param aWebservicePath the web service path
    * @return this
    */
    public EmmaServerConfiguration setWebservicePath(String aWebservicePath) {
        this.aWebservicePath = aWebservicePath;
        return this;
    }
    /**
    * Retrieves the port
    *
    * @return the port
    */
    public int getPort() {
        return aPort;
    }
    /**
    * Sets the port
    *
    * @param aPort the port
    * @return this
    */
    public EmmaServerConfiguration setPort(int aPort) {
        this.aPort = aPort;
        return this;
    }
    /**
     * Get the restricted path
     *
     * @return the path
     */
    public String getRestrictedPath() {
        return aRestrictedPath;
    }
    /**
     * Set the restricted path
     *
     * @param restrictedPath the path
     * @return this
     */
    public EmmaServerConfiguration setRestrictedPath(String restrictedPath) {
        aRestrictedPath = restrictedPath;
        return this;
    }

}
