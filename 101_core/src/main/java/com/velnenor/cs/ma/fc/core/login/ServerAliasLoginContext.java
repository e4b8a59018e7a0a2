package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.swup.ecs.communication.api.AccessInfo;

import java.util.Optional;

/**
 * Interface for server login. This form of user name is any of the known user name aliases
 * available in combination with some way to provide the service.
 */
public interface ServerAliasLoginContext extends LoginContext {

    /**
     * Login using an identifier. This will look in the list of known users aliases and try to match
     * it with the corresponding alias type.
     *
     * @param pUserAliasId The user alias id to use for login
     * @return The user information
     * @throws LoginFailedException if the login fails
     */
    String login(UserAliasId pUserAliasId) throws LoginFailedException;

    /**
     * @return The {@link AccessInfo}
     */
    Optional<AccessInfo> getAccessInfo();
}
