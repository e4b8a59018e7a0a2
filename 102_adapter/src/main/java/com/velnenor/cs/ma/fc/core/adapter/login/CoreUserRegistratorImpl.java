/*
 * Implements credential updates and registration for users. A password change goes to the backend
 * login service, then into the session properties, and is then used to log in again to the content
 * distribution server with the session's user name. User types and countries come from a
 * static-data call made to the server on every request, wrapped in a UserDataConverter.
 * Registration results from the backend are mapped onto the UserRegistrationResult enum.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.AdapterActivator;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.UserRegistrationResult;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.user.Country;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserRegistrationData;
import com.velnenor.cs.ma.fc.core.user.UserType;
import com.velnenor.cs.ma3.serviceclient.core.communication.RegistrationCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetStaticDataCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.StaticData;
import com.velnenor.cs.ma3.serviceclient.core.login.LoginService;
import com.velnenor.cs.ma3.serviceclient.core.login.LoginServiceImpl;
import com.velnenor.cs.ma3.serviceclient.core.login.UserRegistrationHelper;
import com.velnenor.cs.ma3.serviceclient.core.login.UserRegistrationOpResult;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

import java.io.IOException;
import java.util.List;

/**
 * Implementation of the user credential update functionality.
 *
 */
public class CoreUserRegistratorImpl implements CoreUserRegistrator {

    /** Logger for this class. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The client kind that registers its new users as service center users. */
    private static final int SERVICE_CENTER_CLIENT = 1;

    /**
     * {@inheritDoc}
     */
    @Override
    public void changePassword(final Password pPassword) throws CredentialUpdateException {
        /* Change user details */
        final LoginService vLoginService = new LoginServiceImpl();
        // The backend change happens first; the session password is only overwritten after this
        // call returns.
        vLoginService.changeUserPassword(pPassword.getPassword());
        SessionProperties.getInstance().setUserPassword(pPassword.getPassword());

        /* Log in again to the content distribution server with the new password. */
        try {
            // The user name is read back from the session, so the re-login uses whoever is
            // currently stored there.
            final String vUserName = SessionProperties.getInstance().getUserName();
            // A new server config is built on each password change rather than reusing one from an
            // earlier login.
            final EssDistServerConfig vDist = new EssDistServerConfig();
            vDist.login(vUserName, pPassword.getPassword(), "/restricted");
        } catch (final IOException | LoginFailedException pEx) {
            // At this point the password has already been changed on the backend and in the
            // session, so only the re-login has failed.
            aLogger.error(CoreAdapterErrorCodes.EC_B5_049, "Could not log in after password change", pEx);
            // Both IOException and LoginFailedException are wrapped the same way, keeping the
            // original message and cause.
            throw new CredentialUpdateException(pEx.getMessage(), pEx);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUpdateLoggedInUserAllowed() {
        // Internal users may not update their details; every other logged-in user may.
        return !SessionProperties.getInstance().isInternalUser();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserType getUserType(final String pName) throws BackendCommunicationException {
        // Nothing is cached, so each call fetches the static data from the server again.
        return getUserDataConverter().getUserType(pName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Country> getCountries() throws BackendCommunicationException {
        return getUserDataConverter().getCountries();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserRegistrationResult registerNewUser(final UserRegistrationData pUserRegistrationData) {
        final UserRegistrationOpResult vResult = UserRegistrationHelper.registerNewUser(
                UserDataConverter.convertNewUserRegDataToInfo(pUserRegistrationData));
        // Codes not listed here, including any future ones, fall through to UNRECOGNIZED_ERROR;
        // for example ERROR_CODE_RETRY becomes RETRY.
        switch (vResult.getErrorCode()) {
        case UserRegistrationOpResult.ERROR_CODE_ALL_OK:
            return UserRegistrationResult.OK;
        case UserRegistrationOpResult.ERROR_CODE_REGISTRATION_NOT_UNIQUE:
            return UserRegistrationResult.NOT_UNIQUE;
        case UserRegistrationOpResult.ERROR_CODE_PASSWORD_ALREADY_USED:
            return UserRegistrationResult.PWD_ALREADY_USED;
        case UserRegistrationOpResult.ERROR_CODE_RETRY:
            return UserRegistrationResult.RETRY;
        case UserRegistrationOpResult.ERROR_CODE_EXCEPTION:
            return UserRegistrationResult.COMMUNICATION_ERROR;
        default:
            return UserRegistrationResult.UNRECOGNIZED_ERROR;
        }
    }

    /**
     * Fetches the user types and countries from the server, as this client (server kind 1, the
     * service center client) sees them.
     */
    private UserDataConverter getUserDataConverter() throws BackendCommunicationException {
        final GetStaticDataCall vCall = new GetStaticDataCall(SERVICE_CENTER_CLIENT);
        final String vError;
        try {
            // A null result means success. Any exception thrown while sending the call or handling
            // its response is turned into a BackendCommunicationException.
            vError = vCall.handleResponse(RegistrationCommunicator.generalHandler(vCall));
        } catch (final Exception pEx) {
            // The server is busy, or gave no answer at all
            throw new BackendCommunicationException(AdapterActivator.PLUGIN_ID,
                    "Could not fetch the user registration data", pEx);
        }
        // A non-null result is the server's error text and becomes the exception message.
        if (vError != null) {
            throw new BackendCommunicationException(AdapterActivator.PLUGIN_ID, vError);
        }
        // The static data is read only after the error check, so it is not used when the call
        // reported an error.
        final StaticData vStaticData = vCall.getStaticData();
        // The converter gets the same client constant that the call was made with, together with
        // the countries and user types it returned.
        return new UserDataConverter(SERVICE_CENTER_CLIENT, vStaticData.aCountries, vStaticData.aUserTypes);
    }
}
