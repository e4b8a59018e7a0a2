package com.velnenor.swup.network.proxy;

/**
 * An interface to be used in proxy login data.
 */
public interface ProxyLoginData {

    /**
     * Returns the username for the proxy login.<br>
     * Only required if authentication is done.
     * See {@link #getLoginPassword()}.
     *
     * @return The login username or null.
     */
    String getLoginName();

    /**
     * Returns the password for the proxy login.<br>
     * Only required if authentication is done.
     * See {@link #getLoginName()}.
     *
     * @return The login password or null.
     */
    String getLoginPassword();

    /**
     * Returns the cancel status of the proxy login data gathering.
     * If the gathering has been cancelled this method should return true so that the
     * process can be stopped in an early stage.
     *
     * @return true if the data gathering is cancelled
     */
    boolean isCancelled();
}
