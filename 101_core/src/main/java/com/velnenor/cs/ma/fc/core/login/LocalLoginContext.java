package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;

/**
 * Interface for local login. This form of login does not need the server to authenticate the credentials.
 */
public interface LocalLoginContext extends LoginContext {

    /**
     * Login using local credentials.
     * 
     * @param pUserName The user name
     * @param pPassword The password
     * @throws MaxNumberOfLoginAttemptsReachedException if number of login attempts was reached.
     * @throws LoginFailedException in case of general failure
     */
    void login(UserName pUserName, Password pPassword)
        throws MaxNumberOfLoginAttemptsReachedException, LoginFailedException;

}
