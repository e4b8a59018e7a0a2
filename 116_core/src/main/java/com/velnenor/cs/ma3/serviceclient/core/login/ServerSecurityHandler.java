/*
 * Logs a client in to the server in two challenge–response rounds and keeps the local virtual
 * service card (VSC) that the second round needs. loginUser sends the user name, answers the
 * returned challenge with a digest of challenge plus crypted password, and records the result in
 * SessionProperties together with the temporary session id. authenticateClient then answers a
 * second challenge with a digest built from the VSC's client id and auth password, stores the
 * session id and sets the shared authenticated flag. The VSC storage is built lazily from the user
 * name and password in SessionProperties, so those must be set before any VSC method, key lookup
 * or authenticateClient runs. downloadNewVSC and authenticateClient send the temporary session id
 * saved by an earlier loginUser.
 */
package com.velnenor.cs.ma3.serviceclient.core.login;

import com.sonyericsson.cs.common.servicecard.RSAVirtualServiceCard;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.UserAliasResponse;
import com.sonyericsson.cs.ma3.common.security.ByteArrayKey;
import com.sonyericsson.cs.ma3.common.security.Crypt;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.AuthenticateCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.AuthenticateChallengeCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetVSCCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.UserAliasCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.UserLoginCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.UserLoginChallengeCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.uac.UACHelper;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Contains methods for authenticating with the MA3 server.
 */
class ServerSecurityHandler implements SecurityHandler {

    /**
     * Directory that deleteVSC uses for the per-user card files, named user name plus "_a.bin" and
     * "_b.bin".
     */
    private static final String PATH_TO_SEC =
            UACHelper.getInstance().getAppDataPath() + File.separator + "sec";
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Created on first use by getVirtualServiceCardStorage and never reset, so later changes of
     * user name or password in SessionProperties do not replace it.
     */
    private VirtualServiceCardStorage aVirtualServiceCardStorage;
    /**
     * Written only when the login result is 0 or 1; until then it keeps the default 0, and that is
     * the value authenticateClient and downloadNewVSC send.
     */
    private long aTemporarySessionId;
    /**
     * Static and volatile, so one flag is shared by every instance and seen across threads; only
     * the end of a successful authenticateClient sets it, and loginUser and authenticateClient
     * both clear it first.
     */
    private static volatile boolean aIsAuthenticated = false;

    /** {@inheritDoc} */
    @Override
    public void loginUser(String userName, String plainPassword) throws ServerBusyException, Ma3ServerException,
            LoginServerException, LoginException, PasswordExpiredException, DeletedUserException,
            UserBlacklistedException, UserRejectedException {
        // Cleared before any server call, so a login that fails part way never leaves the flag set
        // from an earlier session.
        setLoggedOutStatus();

        UserLoginCall userLoginCall = new UserLoginCall(userName);
        // Round one; on an error text this throws, so the challenge and temporary session id read
        // below come only from a good response.
        sendLoginCall(userLoginCall);

        // The reply must carry the same temporary session id the server issued with this
        // challenge.
        UserLoginChallengeCall userLoginChallengeCall = createChallengeCall(plainPassword,
                                                         userLoginCall.getServerChallenge(),
                                                         userLoginCall.getTemporarySessionId());
        sendChallengeCall(userLoginChallengeCall);

        // User name and password are passed on so the result handler can record them in
        // SessionProperties for the later VSC steps.
        handleChallengeResponse(userLoginChallengeCall, userName, plainPassword, userLoginCall
                .getTemporarySessionId());
    }

    /**
     * Only rejects an error text from handleResponse; the login result code inside a good response
     * is judged afterwards by handleChallengeResponse.
     */
    private void sendChallengeCall(UserLoginChallengeCall userLoginChallengeCall)
            throws ServerBusyException, Ma3ServerException, LoginServerException {
        aLogger.debug("Sending Challenge response to server");
        ServerResponse response = ServletCommunicator.generalHandler(userLoginChallengeCall, null);
        String errorMessage = userLoginChallengeCall.handleResponse(response);
        if (errorMessage != null) {
            aLogger.error(CoreErrorCodes.EC_A3_106, errorMessage);

            aLogger.debug("UserLoginChallenge failed: " + errorMessage);
            throw new LoginServerException("UserLoginChallenge failed: " + errorMessage);
        }
    }

    /**
     * Sends the user name; a non-null text from handleResponse is logged and rethrown as
     * LoginServerException, otherwise the call object now holds the challenge.
     */
    private void sendLoginCall(UserLoginCall userLoginCall) throws ServerBusyException,
    Ma3ServerException, LoginServerException {
        aLogger.debug("Sending user login to server");
        ServerResponse response = ServletCommunicator.generalHandler(userLoginCall, null);
        String errorMessage = userLoginCall.handleResponse(response);
        if (errorMessage != null) {
            aLogger.error(CoreErrorCodes.EC_A3_107, errorMessage);

            aLogger.debug("Server login failed: " + errorMessage);
            throw new LoginServerException("Server login failed: " + errorMessage);
        }

        aLogger.debug("Got challenge from server");
    }

    /**
     * Digest input is the challenge followed by Crypt.cryptPassword's bytes; e.g. a 16-byte
     * challenge and a 20-byte crypted password give a 36-byte buffer with the password at offsets
     * 16 to 35.
     */
    private UserLoginChallengeCall createChallengeCall(String plainPassword, byte[] challenge,
            long temporarySessionId) throws LoginException {
        byte[] encryptedPassword = Crypt.cryptPassword(plainPassword);
        byte[] toBeEncrypted = new byte[challenge.length + encryptedPassword.length];
        System.arraycopy(challenge, 0, toBeEncrypted, 0, challenge.length);
        // The order challenge-then-password is part of the reply; reversing the copies changes the
        // digest.
        System.arraycopy(encryptedPassword, 0, toBeEncrypted, challenge.length,
                encryptedPassword.length);

        // reply with the message digest of challenge + encrypted password
        byte[] encodedMessage;
        try {
            encodedMessage = Crypt.getMessageDigest(toBeEncrypted);
        } catch (NoSuchAlgorithmException e) {
            aLogger.warn(CoreErrorCodes.EC_A3_108, e.getMessage(), e);
            throw new LoginException("Internal error during authentication.", e);
        }
        return new UserLoginChallengeCall(temporarySessionId, encodedMessage);
    }

    private void handleChallengeResponse(UserLoginChallengeCall userLoginChallengeCall, String userName,
            String plainPassword, long temporarySessionId) throws PasswordExpiredException,
            DeletedUserException, UserBlacklistedException, LoginException, UserRejectedException {
        SessionProperties properties = SessionProperties.getInstance();
        // The user id is stored before the result is checked, so it is set even when one of the
        // cases below throws.
        properties.setUserId(userLoginChallengeCall.getUserId());
        // evaluate the login result reported by the server
        switch (userLoginChallengeCall.getLoginResult()) {
        // Result 0 is success: the temporary session id is kept for the VSC and authentication
        // steps, and the user is marked logged in remotely with the returned permissions.
        case 0: {
            setTemporarySessionId(temporarySessionId);
            properties.setUserLoggedInRemote(userName, plainPassword, userLoginChallengeCall.getUserPermissions());
            break;
        }
        // Result -4 means the server is busy, the same mapping authenticateClient uses.
        case -4: {
            throw new ServerBusyException();
        }
        // Result 1 stores name, password and temporary session id before throwing, and is the only
        // failing case that keeps the session id, so it stays available after
        // PasswordExpiredException.
        case 1: {
            aLogger.debug("User forced to change password.");
            properties.setUserName(userName);
            properties.setUserPassword(plainPassword);
            setTemporarySessionId(temporarySessionId);
            throw new PasswordExpiredException();
        }
        // For -3, -2 and -5 only the user name is recorded before the matching exception; the
        // password and session id stay as they were.
        case -3: {
            properties.setUserName(userName);
            aLogger.info("Deleted user (" + userName + ") tried to log in.");
            throw new DeletedUserException("Tried to log in with a deleted user.");
        }
        case -2: {
            properties.setUserName(userName);
            aLogger.info("Blacklisted user (" + userName + ") tried to log in.");
            throw new UserBlacklistedException("Tried to log in with a blacklisted user.");
        }
        case -5: {
            properties.setUserName(userName);
            aLogger.info("Rejected user (" + userName + ") tried to log in.");
            throw new UserRejectedException("Tried to log in with a rejected user.");
        }
        // Any other code, e.g. -1, ends in a generic LoginException with no cause.
        default: {
            aLogger.warn(CoreErrorCodes.EC_A3_109, "Invalid user login.");
            throw new LoginException("Invalid user login.", null);
        }
        }
    }

    private void setTemporarySessionId(long sessionId) {
        aTemporarySessionId = sessionId;
    }

    /**
     * Handshaking with the server.
     */
    @Override
    public void authenticateClient() throws NoSuchAlgorithmException, Ma3ServerException {
        // Clears the shared flag first, so it is true only after this round completes.
        setLoggedOutStatus();
        // Builds the VSC storage if needed, which throws RuntimeException when SessionProperties
        // has no user name or password.
        byte[] vClientPublicId = getVirtualServiceCardStorage().getVSC().getClientId();
        // Temporary session id from the last loginUser that reached result 0 or 1, or 0 if none
        // did.
        long temporarySessionId = getTemporarySessionId();
        AuthenticateCall authenticate = new AuthenticateCall(vClientPublicId, temporarySessionId);
        byte[] vClientPassword = getVirtualServiceCardStorage().getVSC().getAuthPassword();

        try {
            aLogger.debug("Sending client authorization to server");
            ServerResponse response;
            String errorMessage;
            response = ServletCommunicator.generalHandler(authenticate, null);
            errorMessage = authenticate.handleResponse(response);
            if (errorMessage != null) {
                aLogger.warn(CoreErrorCodes.EC_A3_10C, "Authentication failed: " + errorMessage);
                throw new Ma3ServerException("AuthenticationChallenge failed: " + errorMessage, -104);
            }
            aLogger.debug("Got challenge from server: " + authenticate);
            byte[] vServerChallenge = authenticate.getServerChallenge();

            aLogger.debug("Got vServerChallenge");
            // Digest input is client id, then server challenge, then auth password; e.g. sizes 8,
            // 16 and 20 give a 44-byte buffer with the challenge at offset 8 and the password at
            // 24.
            byte[] toBeEncrypted = new byte[vClientPublicId.length + vServerChallenge.length + vClientPassword.length];
            System.arraycopy(vClientPublicId, 0, toBeEncrypted, 0, vClientPublicId.length);
            System.arraycopy(vServerChallenge, 0, toBeEncrypted, vClientPublicId.length, vServerChallenge.length);
            System.arraycopy(vClientPassword, 0, toBeEncrypted, vClientPublicId.length + vServerChallenge.length,
                    vClientPassword.length);
            byte[] vEncrypted = Crypt.getMessageDigest(toBeEncrypted);
            AuthenticateChallengeCall authenticateChallenge;
            SessionProperties properties = SessionProperties.getInstance();
            // Guest users also send the operating-system account name from the user.name system
            // property; others send only the client id and digest.
            if (properties.isGuestUser()) {
                String userName = System.getProperty("user.name");
                authenticateChallenge = new AuthenticateChallengeCall(vClientPublicId, vEncrypted, userName);
            } else {
                authenticateChallenge = new AuthenticateChallengeCall(vClientPublicId, vEncrypted);
            }
            aLogger.debug("Sending Challenge response to server");
            response = ServletCommunicator.generalHandler(authenticateChallenge, null);
            errorMessage = authenticateChallenge.handleResponse(response);
            if (errorMessage != null) {
                aLogger.warn(CoreErrorCodes.EC_A3_10B, "AuthenticationChallenge failed: " + errorMessage);
                throw new Ma3ServerException("AuthenticationChallenge failed: " + errorMessage, -104);
            }
            // An error text was handled above; here a good response can still carry a failing
            // result: -4 is server busy, and any other non-zero value becomes Ma3ServerException
            // with the same code as the error-text cases.
            if (authenticateChallenge.getAuthenticationResult() != 0) {
                if (authenticateChallenge.getAuthenticationResult() == -4) {
                    throw new ServerBusyException();
                } else {
                    aLogger.warn(CoreErrorCodes.EC_A3_10A, "AuthenticationChallenge failed: Server"
                            + "response: " + authenticateChallenge.getAuthenticationResult());
                    throw new Ma3ServerException("AuthenticationChallenge failed: Server"
                            + "response: " + authenticateChallenge.getAuthenticationResult(), -104);
                }
            }

            aLogger.info("Client successfully authenticated.");

            // The session id is stored before the flag is set, so isAuthenticated turns true only
            // after the session id is in place.
            properties.setSessionId(authenticateChallenge.getSessionId());
            aLogger.debug("Server Success , setting isAuthenticated to true");
            aIsAuthenticated = true;
        } catch (Ma3ServerException e) {
            aLogger.warn(CoreErrorCodes.EC_A3_10D, "Client authentication failed; server error.", e);
            throw e;
        }
    }

    /**
     * Lazy creation from the current SessionProperties credentials; a null user name or password
     * throws RuntimeException, and once built the same storage is returned on every call.
     */
    private VirtualServiceCardStorage getVirtualServiceCardStorage() {
        if (aVirtualServiceCardStorage == null) {
            SessionProperties properties = SessionProperties.getInstance();
            String userName = properties.getUserName();
            if (userName == null) {
                aLogger.warn(CoreErrorCodes.EC_A3_10E, "Username was null when creating VirtualServiceCardStorage");
                throw new RuntimeException("Username was null when creating VirtualServiceCardStorage");
            }
            String password = properties.getUserPassword();
            if (password == null) {
                aLogger.warn(CoreErrorCodes.EC_A3_10F, "Password was null when creating VirtualServiceCardStorage");
                throw new RuntimeException("Password was null when creating VirtualServiceCardStorage");
            }
            aVirtualServiceCardStorage = new VirtualServiceCardStorage(userName, password);
        }
        return aVirtualServiceCardStorage;
    }

    @Override
    public void downloadNewVSC() throws LoginMethodException {
        try {
            // Sends the temporary session id saved by loginUser, so a login that reached result 0
            // or 1 must come first for a non-zero id.
            GetVSCCall call = new GetVSCCall(getTemporarySessionId());
            ServerResponse response = ServletCommunicator.generalHandler(call, null);
            String errorMessage = call.handleResponse(response);
            if (errorMessage != null) {
                aLogger.error(CoreErrorCodes.EC_A3_110, "Failed to download VSC");
                // Only this exact error text selects the new-installation-package message and its
                // own error code; any other text gets the generic download message.
                if ("Trying to load incompatible key store".equals(errorMessage)) {
                    Status errorStatus = new Status(IStatus.ERROR,
                            "com.velnenor.cs_ma3_client_sc",
                            "Failed to download VSC: "
                                    + errorMessage);
                    throw new LoginMethodException(errorStatus, CoreMessages.ERROR_APP_METHOD_LOGIN_NEW_INSTALLATION_PACKAGE_REQUIRED, CoreErrorCodes.EC_A3_111);
                } else {
                    Status errorStatus = new Status(IStatus.ERROR,
                            "com.velnenor.cs_ma3_client_sc",
                            "Failed to download VSC: "
                                    + errorMessage);
                    throw new LoginMethodException(errorStatus, CoreMessages.ERROR_APP_METHOD_LOGIN_DOWNLOADING_VSC);
                }
            }
            RSAVirtualServiceCard vsc = call.getVSC();

            // The card is stored under the current SessionProperties user name and password; a
            // false return becomes LoginMethodException.
            if (!getVirtualServiceCardStorage().setVSCForUser(vsc, SessionProperties.getInstance().getUserName(),
                    SessionProperties.getInstance().getUserPassword())) {
                Status errorStatus = new Status(IStatus.ERROR,
                        "com.velnenor.cs_ma3_client_sc",
                        "Failed storing downloaded VSC");
                throw new LoginMethodException(errorStatus, CoreMessages.ERROR_APP_METHOD_LOGIN_VSC_STORE);
            }
        } catch (ServerBusyException e) {
            aLogger.error(CoreErrorCodes.EC_A3_112, "Failed to download VSC: Server busy.", e);
            Status errorStatus = new Status(IStatus.ERROR,
                    "com.velnenor.cs_ma3_client_sc",
                    "Failed to download VSC: Server Busy.", e);
            throw new LoginMethodException(errorStatus, CoreMessages.ERROR_APP_METHOD_LOGIN_DOWNLOADING_VSC, CoreErrorCodes.EC_A3_113);
        } catch (Ma3ServerException e) {
            aLogger.error(CoreErrorCodes.EC_A3_114, "Ma3ServerException", e);
            Status errorStatus = new Status(IStatus.ERROR,
                    "com.velnenor.cs_ma3_client_sc",
                    e.getMessage() + " Errcode: " + e.getErrorCode(), e);
            throw new LoginMethodException(errorStatus, CoreMessages.ERROR_APP_METHOD_LOGIN_SERVERCONNECTION, CoreErrorCodes.EC_A3_115);
        }
    }

    @Override
    public long getTemporarySessionId() {
        return aTemporarySessionId;
    }

    /**
     * Deletes the two per-user card files; a missing file is skipped, and any exception is only
     * logged, so this method never throws.
     */
    @Override
    public void deleteVSC(String userName) {
        try {
            File fileA = new File(PATH_TO_SEC + File.separator + userName + "_a.bin");
            File fileB = new File(PATH_TO_SEC + File.separator + userName + "_b.bin");
            if (fileA.exists()) {
                if (fileA.delete()) {
                    aLogger.debug("Deleted " + fileA.getAbsolutePath());
                } else {
                    aLogger.debug("Could not delete file: " + fileA.getAbsolutePath());
                }
            }
            if (fileB.exists()) {
                fileB.delete();
                aLogger.debug("Deleted " + fileB.getAbsolutePath());
            }

        } catch (Exception e) {
            aLogger.error(CoreErrorCodes.EC_A3_116, "Failed to delete Properties", e);
        }
    }

    /**
     * Local files are deleted before the download, so if the download fails the old card files are
     * already gone.
     */
    public void refreshVirtualServiceCard() throws LoginMethodException {
        deleteVSC(SessionProperties.getInstance().getUserName());
        downloadNewVSC();
    }

    @Override
    public void ensureVSC(boolean onlineLogin) throws LoginMethodException {
        RSAVirtualServiceCard vsc = getVirtualServiceCardStorage().getVSC();
        if (vsc == null) {
            if (onlineLogin) {
                downloadNewVSC();
                aLogger.info("Locallogin succeded, but VSC is null. User has been locked out "
                    + "locally, and successfull logged in online!");
            }
        } else {
            if (vsc.getKeyStore() == null) {
                aLogger.debug("Keystore could not be loaded from local virtual servcie card, downloading a new virtual service card");
                refreshVirtualServiceCard();
            }
        }
    }

    /*
     * Fetches the specified maKeystore key.
     */
    private ByteArrayKey getKey(String theAlias) throws UnrecoverableKeyException,
            KeyStoreException, NoSuchAlgorithmException {

        KeyStore ks = getVirtualServiceCardStorage().getVSC().getKeyStore();
        Key returnKey = null;
        // The context class loader is switched to this class's loader while the key is read, so
        // class loading during getKey goes through it; the finally block restores the previous
        // loader even if getKey throws.
        Thread currentThread = Thread.currentThread();
        ClassLoader ccl = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(getClass()
                    .getClassLoader());
            returnKey = ks.getKey(theAlias, new char[0]);
        } finally {
            currentThread.setContextClassLoader(ccl);
        }
        // The stored key must be a ByteArrayKey or this cast throws ClassCastException; if the
        // alias is absent KeyStore.getKey returns null and null is returned.
        return (ByteArrayKey) returnKey;
    }

    @Override
    public ByteArrayKey getLocalDbKey() throws UnrecoverableKeyException,
            KeyStoreException, NoSuchAlgorithmException {
        return getKey("ma3localdb");
    }

    @Override
    public boolean isVSCAvailable() {
        // Also builds the storage on first use, so this throws RuntimeException rather than
        // returning false when SessionProperties lacks a user name or password.
        if (getVirtualServiceCardStorage().getVSC() != null) {
            return true;
        }
        return false;
    }

    @Override
    public LoginData getUserAliasLogin(String userAlias) throws UserAliasException {
        // Checked before the try, so a null alias gives IllegalArgumentException and is not turned
        // into UserAliasException.
        if (userAlias == null) {
            throw new IllegalArgumentException("user alias cannot be null");
        }

        LoginData loginData = null;

        try {
            UserAliasCall userAliasCall = new UserAliasCall(userAlias);

            aLogger.debug("Sending user alias to server");
            // If the server returns another response type, the cast fails and the catch below ends
            // in UserAliasException.
            UserAliasResponse ualResponse = (UserAliasResponse) ServletCommunicator.generalHandler(
                    userAliasCall, null);
            String errorMsg = userAliasCall.handleResponse(ualResponse);

            if (errorMsg != null) {
                aLogger.warn(CoreErrorCodes.EC_A3_117, "Error message received from server attempting "
                    + "user alias login: (" + errorMsg + ").");
            } else {
                aLogger.debug("Got response from server");

                // Only result 1 produces login data; any other result leaves loginData null.
                if (userAliasCall.getResult() == 1) {
                    byte[] passwordHash = userAliasCall.getPassword();
                    // The returned bytes are decrypted with the key sent in the same response,
                    // then read as ISO-8859-1 text, one char per byte, and passed on as a char
                    // array.
                    byte[] encodedPasswordBytes = Crypt.decryptBytes(passwordHash,
                            userAliasCall.getKey());
                    String encodedPasswordString = ByteUtils.bytesToString(encodedPasswordBytes, StandardCharset.ISO_8859_1_CHARSET, false);
                    char[] encodedPasswordCharArray = encodedPasswordString
                            .toCharArray();

                    loginData = new LoginData(userAliasCall.getUserName(),
                            encodedPasswordCharArray);
                }
            }

        } catch (Exception e) {
            aLogger.warn(CoreErrorCodes.EC_A3_118, "Error when trying to perform user alias login.", e);
        }

        // An error text, a result other than 1 and an exception all arrive here with loginData
        // null and give the same UserAliasException naming the alias.
        if (loginData == null) {
            Status errorStatus = new Status(IStatus.ERROR,
                    "com.velnenor.cs_ma3_client_sc",
                    "The specified user alias was not found: '" + userAlias + "'");
            throw new UserAliasException(errorStatus, CoreMessages.ERROR_MISSING_USER_ALIAS);
        }

        return loginData;
    }

    @Override
    public boolean isAuthenticated() {
        return aIsAuthenticated;
    }

    @Override
    public void setLoggedOutStatus() {
        aIsAuthenticated = false;
    }
}
