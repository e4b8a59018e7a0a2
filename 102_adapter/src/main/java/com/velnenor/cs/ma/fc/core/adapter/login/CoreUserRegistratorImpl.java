package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma3.serviceclient.core.login.LoginService;
import com.velnenor.cs.ma3.serviceclient.core.login.LoginServiceImpl;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

import java.io.IOException;

/**
 * Implementation of the user credential update functionality.
 *
 */
public class CoreUserRegistratorImpl implements CoreUserRegistrator {

    /** Logger for this class. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * {@inheritDoc}
     */
    @Override
    public void changePassword(final Password pPassword) throws CredentialUpdateException {
        /* Change user details */
        final LoginService vLoginService = new LoginServiceImpl();
        vLoginService.changeUserPassword(pPassword.getPassword());
        SessionProperties.getInstance().setUserPassword(pPassword.getPassword());

        /* Log in again to the content distribution server with the new password. */
        try {
            final String vUserName = SessionProperties.getInstance().getUserName();
            final EssDistServerConfig vDist = new EssDistServerConfig();
            vDist.login(vUserName, pPassword.getPassword(), "/restricted");
        } catch (final IOException | LoginFailedException pEx) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_049, "Could not log in after password change", pEx);
            throw new CredentialUpdateException(pEx.getMessage(), pEx);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUpdateLoggedInUserAllowed() {
        return !SessionProperties.getInstance().isInternalUser();
    }

}
