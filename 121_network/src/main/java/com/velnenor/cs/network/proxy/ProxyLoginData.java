package com.velnenor.cs.network.proxy;

/**
 * Interface for a data provider for proxy login information.
 */

public interface ProxyLoginData
{
    /**
     * Get the login name.
     * @return The user name used to login with the proxy server. May not return <code>null</code>.
     */
    public String getLoginName();

    /**
     * Get the password for the proxy server.
     * @return Password used to login with the proxy server. May not return <code>null</code>.
     */
    public char[] getLoginPassword();

    /**
     * Check if the login was aborted or otherwise cancelled.
     * <p>May return <code>true</code> if login failed or was aborted for some reason.
     * @return Whether login process was not successfully completed.
     */
    public boolean isCancelled();
}
