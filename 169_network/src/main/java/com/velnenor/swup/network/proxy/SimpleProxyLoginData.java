/*
 * Holds proxy credentials and a one-way cancel flag for the login data gathering. Callers either
 * pass both values to the constructor, or start empty and fill them through the setters;
 * setLoginCancelled signals that gathering stopped, and nothing resets the flag.
 */
package com.velnenor.swup.network.proxy;

/**
 * A simple implementation of the {@link ProxyLoginData} interface.
 */
public class SimpleProxyLoginData implements ProxyLoginData {

    private String aUsername;
    private String aPassword;
    private boolean aLoginCancelled = false;

    /**
     * Both arguments must be non-null, otherwise an IllegalArgumentException is thrown before any
     * field is set.
     */
    public SimpleProxyLoginData(String username, String password) {

        if (username == null) {
            throw new IllegalArgumentException("proxy login username cannot be null");
        }

        if (password == null) {
            throw new IllegalArgumentException("proxy login password cannot be null");
        }

        aUsername = username;
        aPassword = password;
    }

    /**
     * Starts with empty strings; together with the null checks in the setters, the getters never
     * return null.
     */
    public SimpleProxyLoginData() {
        aUsername = "";
        aPassword = "";
    }

    @Override
    public String getLoginName() {
        return aUsername;
    }

    @Override
    public String getLoginPassword() {
        return aPassword;
    }

    public void setUsername(String username) {

        if (username == null) {
            throw new IllegalArgumentException("username cannot be null");
        }

        aUsername = username;
    }

    public void setPassword(String password) {

        if (password == null) {
            throw new IllegalArgumentException("password cannot be null");
        }

        aPassword = password;
    }

    public void setLoginCancelled() {
        aLoginCancelled = true;

    }

    @Override
    public boolean isCancelled() {
        return aLoginCancelled;
    }
}
