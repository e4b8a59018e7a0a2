/*
 * Changes the online user's password, reads its expiry, and removes the user's local profile
 * files. Password calls look up the CommunicationManager from the OSGi registry on every call, and
 * failures become a CredentialUpdateException or an empty Optional. Profile deletion removes the
 * user's directory under the app data path and then clears the user name and password in the
 * shared SessionProperties singleton. deleteCurrentLocalProfile must read the user name before
 * that clearing happens.
 */
package com.velnenor.cs.ma3.serviceclient.core.login;

import com.google.common.base.Strings;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.cs.uac.UACHelper;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;

import org.osgi.framework.FrameworkUtil;

/**
 * Basic implementation of the LoginService interface.
 * 
 */
public class LoginServiceImpl implements LoginService {

    /**
     * Directory name placed between the app data path and the user name, giving
     * <appData>/localstorage/<userName>.
     */
    private static final String LOCALSTORAGE = "localstorage";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeUserPassword(final String pNewPassword) throws CredentialUpdateException {
        // If no CommunicationManager is registered, a CredentialUpdateException is thrown, so
        // the caller can tell that the password was not changed.
        try {
            CommunicationManager communicationManager = getCommunicationManager();
            if (communicationManager == null) {
                // Thrown inside the try so the catch below wraps it. Callers only ever see
                // CredentialUpdateException, which is also logged with EC_A3_131.
                throw new IllegalStateException("No CommunicationManager service registered");
            }
            communicationManager.changePassword(pNewPassword);
        } catch (Exception e) {
            aLogger.error(CoreErrorCodes.EC_A3_131, "Failed to update password", e);
            throw new CredentialUpdateException("Failed to update password", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<PasswordExpiration> getPasswordExpiration() {
        PasswordExpiration passwordExpiration = null;
        try {
            CommunicationManager communicationManager = getCommunicationManager();
            if (communicationManager != null) {
                // When no service is registered, nothing is logged and the result is simply empty.
                // Only exceptions are logged.
                passwordExpiration = communicationManager.getPasswordExpiration();
            }
        } catch (Exception e) {
            aLogger.error("Failed to get password expiration time", e);
        }
        // ofNullable also turns a null returned by the manager into an empty Optional.
        return Optional.ofNullable(passwordExpiration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteCurrentLocalProfile() {
        // Reads the name before deleteLocalProfile sets it to null.
        deleteLocalProfile(SessionProperties.getInstance().getUserName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteLocalProfile(String pUserName) {
        // A null or empty name skips file deletion, but the session credentials below are still
        // cleared.
        if (!Strings.nullToEmpty(pUserName).isEmpty()) {
            deleteLocalStorageDir(new File(UACHelper.getInstance().getAppDataPath() + File.separator
                    + LOCALSTORAGE + File.separator + pUserName));
        }
        final SessionProperties sessionProperties = SessionProperties.getInstance();
        // Cleared after deleteLocalStorageDir, which reads the session user name for its log text.
        sessionProperties.setUserName(null);
        sessionProperties.setUserPassword(null);
        aLogger.debug("Session properties deleted");
    }

    private static void deleteLocalStorageDir(final File pUserStorageDir) {
        // Used only in log messages. It can differ from the owner of the directory when a
        // different name was passed in.
        String currentUserName = SessionProperties.getInstance().getUserName();
        if (pUserStorageDir.exists()) {
            // listFiles returns null on I/O error, and this is replaced by an empty array. Only
            // direct children are removed, so a non-empty subdirectory fails to delete.
            for (File file : Arrays.asList(Optional.ofNullable(pUserStorageDir.listFiles())
                    .orElse(new File[] {}))) {
                if (!file.delete()) {
                    aLogger.debug("Failed to delete "
                            + file.getName()
                            + " when deleting user profile for user "
                            + currentUserName
                            + '.');
                }
            }
            // Fails if any child could not be removed. Failures are logged at debug level and
            // never thrown.
            if (!pUserStorageDir.delete()) {
                aLogger.debug("Failed to delete "
                        + pUserStorageDir.getName()
                        + " when deleting user profile for user "
                        + currentUserName
                        + '.');
            }
        }
    }

    private static CommunicationManager getCommunicationManager() {

        // getBundle returns null outside OSGi and getBundleContext returns null for an unstarted
        // bundle. The resulting NullPointerException is caught by both callers.
        return new OSGiServiceLookUpUtil(FrameworkUtil.getBundle(LoginServiceImpl.class)
                .getBundleContext()).getService(CommunicationManager.class);
    }
}
