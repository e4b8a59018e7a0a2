package com.velnenor.cs.ess;

/**
 * Configuration needed to connect to an ESS server.
 */
public class EssServerConfiguration
{
    /**
     * All string fields stay null until their setters run; no setter checks for null or empty
     * values.
     */
    private String aUsername;
    private String aPassword;
    private String aHost;
    /**
     * Left at 0 until setPort is called; nothing here checks that a usable port was set.
     */
    private int aPort;
    private String aWebservicePath;
    private String aRestrictedPath;
    /**
     * Defaults to 35000 and stays there unless setConnectionTimeout is called; the unit is not
     * fixed by this class.
     */
    private int aConnectionTimeout = 35000;

    /**
     * Username parameter.
     *
     * @return Username to be used to connect to the server
     */
    public String getUsername()
    {
        return aUsername;
    }

    /**
     * Username parameter.
     *
     * @param aUsername User id.
     * @return builder object
     */
    public EssServerConfiguration setUsername( String aUsername )
    {
        // Each setter returns this so calls can be chained, for example new
        // EssServerConfiguration().setHost(h).setPort(p).
        this.aUsername = aUsername;
        return this;
    }

    /**
     * Password parameter.
     *
     * @return Password to be used to connect to the server.
     */
    public String getPassword()
    {
        return aPassword;
    }

    /**
     * Password parameter.
     *
     * @param aPassword Password to be used to authenticate the user.
     * @return builder object
     */
    public EssServerConfiguration setPassword( String aPassword )
    {
        this.aPassword = aPassword;
        return this;
    }

    /**
     * Host parameter.
     *
     * @return Server domain/IP address.
     */
    public String getHost()
    {
        return aHost;
    }

    /**
     * Host parameter.
     *
     * @param aHost Domain or IP address of the ess server.
     * @return Builder object.
     */
    public EssServerConfiguration setHost( String aHost )
    {
        this.aHost = aHost;
        return this;
    }

    /**
     * Webservice path parameter.
     *
     * @return Sub path.
     */
    public String getWebservicePath()
    {
        return aWebservicePath;
    }

    /**
     * Web-service sub path.
     *
     * @param aWebservicePath Sub path.
     * @return builder object
     */
    public EssServerConfiguration setWebservicePath( String aWebservicePath )
    {
        this.aWebservicePath = aWebservicePath;
        return this;
    }

    /**
     * Port parameter.
     *
     * @return Server side port.
     */
    public int getPort()
    {
        return aPort;
    }

    /**
     * Port parameter.
     *
     * @param aPort Server side port.
     * @return builder object
     */
    public EssServerConfiguration setPort( int aPort )
    {
        this.aPort = aPort;
        return this;
    }

    /**
     * Restricted path parameter.
     *
     * @return Restricted path identifier.
     */
    public String getRestrictedPath()
    {
        return aRestrictedPath;
    }

    /**
     * Restricted path parameter.
     *
     * @param aRestrictedPath Restricted path identifier from ESS server configuration.
     * @return builder object
     */
    public EssServerConfiguration setRestrictedPath( String aRestrictedPath )
    {
        this.aRestrictedPath = aRestrictedPath;
        return this;
    }

    /**
     * Server connection timeout parameter.
     * @return Timeout
     */
    public int getConnectionTimeout()
    {
        return aConnectionTimeout;
    }

    /**
     * Server connection timeout parameter.
     *
     * @param aConnectionTimeout Timeout
     */
    public void setConnectionTimeout( int aConnectionTimeout )
    {
        // Unlike the other setters this returns void, so it cannot be chained and must be called
        // as a separate statement.
        this.aConnectionTimeout = aConnectionTimeout;
    }
}
