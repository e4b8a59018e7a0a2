package com.velnenor.cs.ma3.serviceclient.core.login;

import com.sonyericsson.cs.ma3.common.security.ByteArrayKey;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * Interface for logging in users and authenticating the client with the MA3 server, and for
 * handling the virtual service card (VSC) of the user.
 */
public interface SecurityHandler {

    /**
     * Logs in the user at the server.
     * 
     * @param userName
     *            the user name
     * @param plainPassword
     *            the password, in plain text
     * @throws ServerBusyException
     *             if the server is busy
     * @throws Ma3ServerException
     *             if the communication with the server fails
     * @throws LoginServerException
     *             if the server refuses the login call
     * @throws LoginException
     *             if the login fails
     * @throws PasswordExpiredException
     *             if the user must change the password
     * @throws DeletedUserException
     *             if the user is deleted
     * @throws UserBlacklistedException
     *             if the user is blacklisted
     * @throws UserRejectedException
     *             if the user is rejected
     */
    public void loginUser(String userName, String plainPassword) throws ServerBusyException, Ma3ServerException,
            LoginServerException, LoginException, PasswordExpiredException, DeletedUserException,
            UserBlacklistedException, UserRejectedException;

    /**
     * Authenticates the client with the server, using the virtual service card of the logged in
     * user.
     * 
     * @throws NoSuchAlgorithmException
     *             if the message digest is not available
     * @throws Ma3ServerException
     *             if the authentication fails
     */
    public void authenticateClient() throws NoSuchAlgorithmException, Ma3ServerException;

    /**
     * Downloads a new virtual service card from the server and stores it for the logged in user.
     * 
     * @throws LoginMethodException
     *             if the card could not be downloaded or stored
     */
    public void downloadNewVSC() throws LoginMethodException;

    /**
     * @return the temporary session id given by the server at login
     */
    public long getTemporarySessionId();

    /**
     * Deletes the stored virtual service card of a user.
     * 
     * @param userName
     *            the user whose card is deleted
     */
    public void deleteVSC(String userName);

    /**
     * Makes sure that the logged in user has a usable virtual service card.
     * 
     * @param onlineLogin
     *            true if the user logged in online, so that a missing card can be downloaded
     * @throws LoginMethodException
     *             if a card could not be downloaded or stored
     */
    public void ensureVSC(boolean onlineLogin) throws LoginMethodException;

    /**
     * Gets the key of the local database from the key store of the virtual service card.
     * 
     * @return the key of the local database
     * @throws UnrecoverableKeyException
     *             if the key cannot be recovered
     * @throws KeyStoreException
     *             if the key store is not loaded
     * @throws NoSuchAlgorithmException
     *             if the algorithm of the key is not available
     */
    public ByteArrayKey getLocalDbKey() throws UnrecoverableKeyException, KeyStoreException,
            NoSuchAlgorithmException;

    /**
     * @return true if the logged in user has a virtual service card
     */
    public boolean isVSCAvailable();

    /**
     * Gets the login data of a user alias from the server.
     * 
     * @param userAlias
     *            the user alias
     * @return the login data of the alias
     * @throws UserAliasException
     *             if the alias was not found
     */
    public LoginData getUserAliasLogin(String userAlias) throws UserAliasException;

    /**
     * @return true if the client is authenticated with the server
     */
    public boolean isAuthenticated();

    /**
     * Marks the client as not authenticated.
     */
    public void setLoggedOutStatus();
}
