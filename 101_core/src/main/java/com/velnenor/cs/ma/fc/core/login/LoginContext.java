package com.velnenor.cs.ma.fc.core.login;

/**
 * Holds information about the user and logged in state.
 */
public interface LoginContext {

    /**
     * Check if user is currently logged in.
     *
     * @return true if user is logged in, false otherwise.
     */
    boolean isLoggedIn();

    /**
     * Release any resources for the user. After this call, the user will need to login again.
     */
    void logout();
}
