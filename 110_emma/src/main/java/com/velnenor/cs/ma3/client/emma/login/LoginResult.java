package com.velnenor.cs.ma3.client.emma.login;

import com.velnenor.cs.ma.fc.core.login.LoginContext;

/**
 * Contains result of user login.
 * <p>Reports if login was successful or not.</p>
 */
public class LoginResult {
    /**
     * May be null when the login was not attempted or failed.
     */
    private final LoginContext aLoginContext;
    private final boolean aLoginSuccess;

    /**
     * Creates a login result.
     * @param pLoginContext
     *            The login context for the login
     * @param pLoginSuccess
     *            The login result: if success
     */
    LoginResult(LoginContext pLoginContext, boolean pLoginSuccess) {
        aLoginContext = pLoginContext;
        aLoginSuccess = pLoginSuccess;
    }

    /**
     * Returns the login context for this login.
     * @return the login context.
     */
    public LoginContext getLoginContext() {
        return aLoginContext;
    }

    /**
     * Returns whether the login was successful.
     * @return <code>true</code> if the login was successful, <code>false</code> otherwise
     */
    public boolean isLoginSuccessfull() {
        return aLoginSuccess;
    }
}
