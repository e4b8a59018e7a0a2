package com.velnenor.cs.ma.fc.core.adapter.login;

import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

/**
 * Abstract login context with common functionality for logged in users.
 */
abstract class AbstractLoginContext implements LoginContext {
    private boolean aIsLoggedIn = false;
    /**
     * Each context owns its own service, so logout only sees the dist config created by logins
     * through this instance.
     */
    protected final CoreLoginServiceImpl aLoginService = new CoreLoginServiceImpl();

    @Override
    public boolean isLoggedIn() {
        return aIsLoggedIn;
    }

    /**
     * Sets whether the user is logged in.
     *
     * @param pIsLoggedIn true if user has logged in.
     */
    protected void setLoggedIn(boolean pIsLoggedIn) {
        aIsLoggedIn = pIsLoggedIn;
    }

    @Override
    public void logout() {
        setLoggedIn(false);
        SessionProperties vSessionProps = SessionProperties.getInstance();
        // The flag and the session are cleared before the server config is shut down.
        vSessionProps.setUserLoggedOut();

        // Null until a login through aLoginService has run, so a logout without a login skips the
        // shutdown.
        EssDistServerConfig vContentDistConfig = aLoginService.getContentDistConfig();
        if (vContentDistConfig != null) {
            vContentDistConfig.shutdown();
        }
    }

}
