package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;

import java.util.Optional;

/**
 * Interface for server login. This needs to login using the server directly.
 */
public interface ServerLoginContext extends LoginContext {

    /**
     * Login using server end credentials.
     *
     * @param pUserName The user name for the end user account
     * @param pPassword The password for the end user account
     * @throws LoginFailedException if a problem occurs during login
     */
    void login(UserName pUserName, Password pPassword) throws LoginFailedException;

    /**
     * Returns the {@link PasswordExpiration} object
     *
     * @return the password expiration
     */
    Optional<PasswordExpiration> getPasswordExpiration();
}
