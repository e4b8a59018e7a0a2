package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.fc.core.user.UserName;

/**
 * This exception is thrown in case credential expired.
 */
public class CredentialExpiredException extends LoginFailedException {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;
    private UserName aUserName;

    /**
     * The user name is kept so a caller can, for example, offer a password change for the account
     * whose credential expired.
     */
    public CredentialExpiredException(String pMessage, UserName pUserName, Throwable pCause) {
        super(pMessage, pCause);
        aUserName = pUserName;
    }

    /**
     * The user name that was used to try to login.
     * 
     * @return the user name that was used to try to login.
     */
    public UserName getUserName() {
        return aUserName;
    }
}
