package com.velnenor.cs.ma.fc.core.login;

/**
 * Interface for a special form of login. For example development/testing purpose. This is not
 * supposed to have real security.
 */
public interface InternalUserLoginContext extends LoginContext {

    /**
     * Determine if internal user login is supported.
     * 
     * @return true if internal user login is supported, false otherwise
     */
    boolean isInternalUserLoginAvailable();

    /**
     * Logs in the internal user.
     * 
     * @return A string describing the user
     * @throws LoginFailedException if login fails
     */
    String loginInternalUser() throws LoginFailedException;
}
