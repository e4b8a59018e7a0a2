package com.velnenor.cs.ma.fc.core.login;

/**
 * The implementation of this interface contains methods to get different type of {@link LoginContext}.
 */
public interface LoginFactory {

    /**
     * @return server alias context.
     */
    ServerAliasLoginContext getServerAliasLogin();

    /**
     * @return server context.
     */
    ServerLoginContext getServerLogin();

    /**
     * @return server guest context.
     */
    InternalUserLoginContext getServerGuestLoginContext();

    /**
     * @return local login context.
     */
    LocalLoginContext getLocalLoginContext();
}
