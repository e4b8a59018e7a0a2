package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.fc.core.user.Password;

/**
 * Help class to register a new user password. This interface can also be implemented in the client
 * depending on the requirements to change password.
 */
public interface CoreUserRegistrator {

    /**
     * Return the information if the password can be updated by the client.
     * 
     * @return true if the password can be updated, false otherwise
     */
    boolean isUpdateLoggedInUserAllowed();

    /**
     * Method used to change password programmatically. If changing password fails
     * {@link CredentialUpdateException} will be thrown.
     * 
     * @param pPassword password description object.
     * @throws CredentialUpdateException in case of problem when changing password
     */
    void changePassword(Password pPassword) throws CredentialUpdateException;
}
