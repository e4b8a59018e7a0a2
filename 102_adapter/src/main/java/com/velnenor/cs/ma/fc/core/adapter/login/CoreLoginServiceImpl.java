package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.MaxNumberOfLoginAttemptsReachedException;
import com.velnenor.cs.ma.fc.core.login.UserAliasId;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserNameAndPasswordValidator;
import com.velnenor.cs.ma3.serviceclient.core.login.LoginServiceImpl;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of login functionality.
 */
class CoreLoginServiceImpl {

    /** Logger for this class. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final int MAX_OFFLINE_LOGIN_ATTEMPTS = 5;

    private static final ConcurrentHashMap<String, AtomicInteger> NUMBER_OF_TRIES =
            new ConcurrentHashMap<String, AtomicInteger>();

    private final LoginServiceImpl aLoginService = new LoginServiceImpl();

    /** An instance used to retrieve various settings. */
    private EssDistServerConfig aEssContentDistConfig;

    /**
     * Gets the dist config
     *
     * @return The EssDistServerConfig object.
     */
    public EssDistServerConfig getContentDistConfig() {
        return aEssContentDistConfig;
    }

    /**
     * Alias login.
     *
     * @param pUserAlias the alias to use.
     * @return the access path for the users' alias type.
     * @throws LoginFailedException
     *             If login failed.
     */
    public String aliasLogin(final UserAliasId pUserAlias) throws LoginFailedException {
        if (pUserAlias == null) {
            throw new LoginFailedException("User alias ID null");
        }
        aLogger.debug("Logging in with alias: {}", pUserAlias.getAlias());

        SessionProperties vSessionProps = SessionProperties.getInstance();
        vSessionProps.setUserName(pUserAlias.getAlias());
        vSessionProps.setUserAlias(pUserAlias);

        final String vAccessPath = EssDistServerConfig.getAccessPath(pUserAlias.getUserAliasType());

        new AbstractEssLogin() {
            @Override
            protected void performLogin() throws IOException, LoginFailedException {
                aEssContentDistConfig.loginAnonymously(pUserAlias, vAccessPath);
            }
        }.login();

        return vAccessPath;
    }

    /**
     * Online login.
     *
     * @param pUserName User name.
     * @param pPassword The password.
     * @throws LoginFailedException If login failed.
     */
    public void login(final String pUserName, final String pPassword) throws LoginFailedException {
        SessionProperties vSessionProps = SessionProperties.getInstance();
        vSessionProps.setUserName(pUserName);
        vSessionProps.setUserPassword(pPassword);

        NUMBER_OF_TRIES.computeIfAbsent(pUserName, s -> {return new AtomicInteger();}).getAndIncrement();

        new AbstractEssLogin() {
            @Override
            protected void performLogin() throws IOException, LoginFailedException {
                aEssContentDistConfig.login(pUserName, pPassword, "/restricted");
            }
        }.login();

        verifyStoredPassword(pPassword);

        NUMBER_OF_TRIES.get(pUserName).set(0); // Reset the number of tries on successful online login.
    }

    /**
     * Offline Login.
     *
     * @param pUserName User name.
     * @param pPassword The password.
     * @throws LoginFailedException If login failed.
     */
    public void offlineLogin(String pUserName, String pPassword) throws LoginFailedException {
        if (!UserNameAndPasswordValidator.isUserNameValid(pUserName)) {
            throw new LoginFailedException("Invalid user name");
        }

        SessionProperties vSessionProps = SessionProperties.getInstance();
        vSessionProps.setUserName(pUserName);
        vSessionProps.setUserPassword(pPassword);

        boolean vValidPassword = verifyPassword(pPassword);
        if (!vValidPassword) {
            if (NUMBER_OF_TRIES
                    .computeIfAbsent(pUserName, s -> {return new AtomicInteger();})
                    .getAndIncrement()
                    >= MAX_OFFLINE_LOGIN_ATTEMPTS) {
                aLogger.warn(CoreAdapterErrorCodes.EC_B5_03C, "Maximum number of offline login retries reached.");
                aLoginService.deleteCurrentLocalProfile();
                throw new MaxNumberOfLoginAttemptsReachedException();
            }
        }

        if (!vValidPassword) {
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_03B, "Local login failed, unable to verify user.");
            throw new LoginFailedException("Local login failed, unable to verify user.");
        }

        NUMBER_OF_TRIES.computeIfPresent(pUserName, (s, integer) -> {
            return new AtomicInteger(); // Reset the number of tries on successful local login.
        });
    }

    private abstract class AbstractEssLogin{

        protected abstract void performLogin() throws IOException, LoginFailedException;

        public void login() throws LoginFailedException {
            aEssContentDistConfig = new EssDistServerConfig();
            if (aEssContentDistConfig.isFacadeActive()) {
                try {
                    performLogin();
                } catch (LoginFailedException pLe) { // NOSONAR
                    aLogger.info(pLe.getMessage());
                    throw pLe;
                } catch (IOException pIOEx) {
                    aLogger.info("ESS could not be reached - failed to log in: " + pIOEx.getMessage()); //$NON-NLS-1$
                    throw new LoginFailedException(pIOEx.getMessage(), pIOEx.getCause());
                }
            } else {
                throw new LoginFailedException("ESS facade is not active - failed to log in");
            }
        }
    }

    /**
     * Verifies the entered password using the stored hashed password in session properties.
     *
     * @param pPassword The password.
     * @return true if password is verified successfully, else false.
     */
    private static boolean verifyPassword(String pPassword) {
        String vStoredHashedPassword = SessionProperties.getInstance().getSetting("STORED_PASSWORD");
        if (vStoredHashedPassword == null) {
            return false;
        }
        Password.DigestAlgorithm vAlgorithm =
                vStoredHashedPassword.length() == Password.DigestAlgorithm.SHA_256.getAsciiLength() ?
                        Password.DigestAlgorithm.SHA_256 : Password.DigestAlgorithm.SHA_1;
        return verifyPassword(pPassword, vAlgorithm);
    }

    /**
     * Verifies the entered password using the stored hashed password in session properties.
     *
     * @param pPassword The password.
     * @param pDigestAlgorithm Digester used on the password.
     * @return true if password is verified successfully, else false.
     */
    private static boolean verifyPassword(String pPassword, Password.DigestAlgorithm pDigestAlgorithm) {
        try {
            String vStoredHashedPassword = SessionProperties.getInstance().getSetting("STORED_PASSWORD");
            String vHashedPassword = new Password(pPassword).getMessageDigest(pDigestAlgorithm);
            return vHashedPassword.equals(vStoredHashedPassword);
        }
        catch (final Exception pEx) {
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_00A, pEx.getMessage(), pEx);
            return false;
        }
    }

    /**
     * Verifies the stored password and stores it as SHA-256 hash if it does not match as SHA-256.
     *
     * @param pPassword The password.
     * @throws LoginFailedException If hashing or storing the password fails.
     */
    private void verifyStoredPassword(String pPassword) throws LoginFailedException {
        try {
            if (!verifyPassword(pPassword, Password.DigestAlgorithm.SHA_256)) {
                String vHashedPassword = new Password(pPassword).getMessageDigest(Password.DigestAlgorithm.SHA_256);
                SessionProperties.getInstance().setSetting("STORED_PASSWORD", vHashedPassword);
            }
        } catch (Exception pEx) {
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_00D, pEx.getMessage(), pEx);
            throw new LoginFailedException("Failed to log in locally", pEx);
        }
    }

    /**
     * Retrieves the password expiration status of the logged in user.
     *
     * @return An optional of PasswordExpiration.
     */
    public Optional<PasswordExpiration> getPasswordExpiration() {
        return aLoginService.getPasswordExpiration();
    }
}
