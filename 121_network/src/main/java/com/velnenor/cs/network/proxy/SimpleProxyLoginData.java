package com.velnenor.cs.network.proxy;

/**
 * Data provider for simple proxy login authentication..
 */

public class SimpleProxyLoginData
    implements ProxyLoginData
{
    /**
     * These fields are never null: the constructors and setters reject null, and the empty-string
     * defaults cover the no-argument constructor.
     */
    private String aUsername = "";
    private String aPassword = "";
    private boolean aLoginCancelled = false;

    /**
     * Constructor for most basic login PW data
     * @param username The username to be used for login.
     * @param password The password to be used for login.
     */
    public SimpleProxyLoginData(String username, String password)
    {
        if (username == null)
        {
            throw new IllegalArgumentException("proxy login username cannot be null");
        }
        if (password == null)
        {
            throw new IllegalArgumentException("proxy login password cannot be null");
        }

        this.aUsername = username;
        this.aPassword = password;
    }

    /**
     * Default constructor. Creates an instance with empty login data.
     */
    public SimpleProxyLoginData()
    {
        aUsername = "";
        aPassword = "";
    }

    @Override
    public String getLoginName()
    {
        return aUsername;
    }

    @Override
    public char[] getLoginPassword()
    {
        // A fresh array is returned on each call, so a caller that clears it does not wipe the
        // stored password.
        return aPassword.toCharArray();
    }

    /**
     * Set the login username.
     * @param username The username to set.
     */
    public void setUsername(String username)
    {
        if (username == null)
        {
            throw new IllegalArgumentException("username cannot be null");
        }
        this.aUsername = username;
    }

    /**
     * Set the login password
     * @param password The password to set.
     */
    public void setPassword(String password)
    {
        if (password == null)
        {
            throw new IllegalArgumentException("password cannot be null");
        }
        this.aPassword = password;
    }

    /**
     * Mark the login data input process cancelled, for example when user
     * pressed cancel button in a login dialog.
     */
    public void setLoginCancelled()
    {
        // Cancellation cannot be undone. Once set, the authenticator returns null for this data
        // object on every later request.
        aLoginCancelled = true;
    }

    @Override
    public boolean isCancelled()
    {
        return aLoginCancelled;
    }
}
