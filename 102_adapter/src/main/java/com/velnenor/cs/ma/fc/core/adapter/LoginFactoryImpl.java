/*
 * Supplies each kind of login context by building a new implementation object on every call, so
 * the factory itself holds no state and separate calls never hand out the same context instance.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.velnenor.cs.ma.fc.core.adapter.login.InternalUserLoginContextImpl;
import com.velnenor.cs.ma.fc.core.adapter.login.LocalLoginContextImpl;
import com.velnenor.cs.ma.fc.core.adapter.login.ServerAliasLoginContextImpl;
import com.velnenor.cs.ma.fc.core.adapter.login.ServerLoginContextImpl;
import com.velnenor.cs.ma.fc.core.login.InternalUserLoginContext;
import com.velnenor.cs.ma.fc.core.login.LocalLoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.login.ServerAliasLoginContext;
import com.velnenor.cs.ma.fc.core.login.ServerLoginContext;

/**
 * Implementation of {@link LoginFactory}.
 */
/* default */class LoginFactoryImpl implements LoginFactory {

    @Override
    public ServerAliasLoginContext getServerAliasLogin() {
        // Not cached, so each caller gets its own context to configure independently.
        return new ServerAliasLoginContextImpl();
    }

    @Override
    public ServerLoginContext getServerLogin() {
        return new ServerLoginContextImpl();
    }

    /**
     * The guest login is served by the internal-user context type, not a separate guest class.
     */
    @Override
    public InternalUserLoginContext getServerGuestLoginContext() {
        return new InternalUserLoginContextImpl();
    }

    @Override
    public LocalLoginContext getLocalLoginContext() {
        return new LocalLoginContextImpl();
    }
}
