package com.velnenor.cs.ma.fc.core.startup;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.fc.core.appsynch.ApplicationSyncher;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.network.NetworkTestURL;
import com.velnenor.cs.ma.fc.domain.statistics.ClientEventProvider;
import com.velnenor.swup.network.proxy.ProxyLoginDataProvider;

import java.net.ProxySelector;

/**
 * The {@link CoreStarter} provides the operation to start the Core functionalities
 * on the current environment, and perform the login.
 * All parts of the Core should be started from this point, in a controlled manner.
 */
public interface CoreStarter {
    /**
     * The configuration for network connection will be be executed during setup the core.
     *
     * @param pProxRequestor
     *            The proxy login request will use this.
     * @param pSilentMode
     *            The network access will be configured in silent mode.
     * @param pProxySelector
     *              The default application proxy selector.
     * @return True if it is ok to continue.
     */
    boolean configureNetwork(ProxyLoginDataProvider pProxRequestor, boolean pSilentMode, ProxySelector pProxySelector);

    /**
     * The configuration for network connection, as {@link #configureNetwork(ProxyLoginDataProvider,
     * boolean, ProxySelector)} does it, where the server is also found alive by its answer at a test
     * URL.
     *
     * @param pTestURL
     *            The URL whose answer tells that the server is alive.
     * @param pProxRequestor
     *            The proxy login request will use this.
     * @param pSilentMode
     *            The network access will be configured in silent mode.
     * @param pProxySelector
     *              The default application proxy selector.
     * @return True if it is ok to continue.
     */
    boolean configureNetwork(NetworkTestURL pTestURL, ProxyLoginDataProvider pProxRequestor, boolean pSilentMode,
                             ProxySelector pProxySelector);

    /**
     * Initialize the local environment and (if required) communication with the server.
     *
     * @return A new login factory that can be used to start a login transaction, or null if a login
     *         transaction may not be started at this time.
     */
    LoginFactory startPreLogin();

    /**
     * Initiate the environment, and login using the given credentials if required.
     *
     * @param pLoginContext Information needed to log in.
     * @param pProgressMonitor A monitor for tracking the initialization.
     */
    void startPostLogin(LoginContext pLoginContext, ProgressMonitor pProgressMonitor)
            throws EmmaException;

    /**
     * Get the user registrator for starting a registration transaction.
     *
     * @return The new user registrator, or null if it may not be created at the moment.
     */
    CoreUserRegistrator getUserRegistrator();

    /**
     * Perform a synchronization of meta data.
     *
     * @param pFileDownloaderFactory The file downloader to use when updating servers data
     * @param pProgressMonitor The progress monitor for the synchronization.
     * @return A reference to the core services available, or null in case of sync failure.
     */
    CoreServices postLoginSynchronize(FileDownloaderFactory pFileDownloaderFactory,
                                      ProgressMonitor pProgressMonitor) throws EmmaException;

    /**
     * Terminate the current core session, releasing all resources.
     *
     * @param pClosedByEndUser True if the core session is ended by a user-initiated action,
     *                         false otherwise.
     * @param pIsWithServiceExec True if a service execution is currently running.
     */
    void endCoreSession(boolean pClosedByEndUser, boolean pIsWithServiceExec);

    /**
     * Close the application
     *
     * @param pMessage String with information about why the shutdown is required.
     */
    void closeApplication(String pMessage);

    /**
     * Get the application environment class, for getting information about the platform.
     *
     * @return The environment class for the current environment.
     */
    ApplicationEnvironment getApplicationEnvironment();

    /**
     * Delete the local profile of the user
     *
     * @param pProfileName The name of the profile to delete
     */
    void deleteLocalProfile(String pProfileName);

    /**
     * Create the application syncher, which checks for and downloads application updates.
     *
     * @return The application syncher of the client.
     */
    ApplicationSyncher createApplicationSyncher();

    /**
     * Get the NG configurator, which gives the network test URL and loads the NetStorage resources.
     *
     * @return The NG configurator.
     */
    NGConfigurator getNGConfigurator();

    /**
     * Get the server environment, for getting information about the server.
     *
     * @return The environment of the server the core communicates with.
     */
    EmmaServerEnvironment getServerEnvironment();

    /**
     * Add a provider whose client events are reported when the core session ends.
     *
     * @param pProvider The provider of the events.
     */
    void addOnSessionEndEventProvider(ClientEventProvider pProvider);
}
