package com.velnenor.cs.ma3.serviceclient.core.login;

import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;

import java.util.Optional;

/**
 * Interface defining services related to online user login.
 * 
 */
public interface LoginService {

    /**
     * Perform deletion of local storage user profile files for specified user name
     * 
     * @param pUserName
     *            the user name to delete user profile for
     */
    public void deleteLocalProfile(String pUserName);

    /**
     * Perform deletion of local storage user profile files for current logged in user.
     */
    public void deleteCurrentLocalProfile();

    /**
     * Update current logged in user password to server
     * 
     * @param pNewPassword
     *            String with the new password
     * @throws CredentialUpdateException
     *             if updating of password failed
     */
    public void changeUserPassword(final String pNewPassword) throws CredentialUpdateException;

    /**
     * Fetch password expiration for the current logged in user
     * 
     * @return Optional containing the password expiration, or empty if failed to get it
     */
    public Optional<PasswordExpiration> getPasswordExpiration();
}
