package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.user.Country;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserRegistrationData;
import com.velnenor.cs.ma.fc.core.user.UserType;

import java.util.List;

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

    /**
     * Get the user type that new users of this client register as.
     * 
     * @param pName name of the user type asked for
     * @return the user type, null if the server knows none
     * @throws BackendCommunicationException if the server could not be asked
     */
    UserType getUserType(String pName) throws BackendCommunicationException;

    /**
     * Get the countries, with their states, that a new user can choose from.
     * 
     * @return the countries, sorted
     * @throws BackendCommunicationException if the server could not be asked
     */
    List<Country> getCountries() throws BackendCommunicationException;

    /**
     * Register a new user on the server.
     * 
     * @param pUserRegistrationData the data of the new user
     * @return the result of the registration
     */
    UserRegistrationResult registerNewUser(UserRegistrationData pUserRegistrationData);
}
