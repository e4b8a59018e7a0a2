package com.velnenor.swup.communication.manager.impl;

import com.google.common.base.Strings;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessRequest;
import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateRequest;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SecsAction;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockRequest;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureRequest;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.ma.client.api.IYubiKeyService;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.AuthenticationEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.ConnectionEventBuilder;
import com.velnenor.cs.ma.client.eventservice.api.communication.InvalidCredentialsEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.NewPasswordEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ProxySettingsChangedEvent;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.communication.manager.internal.CommunicationManagerErrorCodes;
import com.velnenor.swup.communication.manager.internal.CommunicationPreferences;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ESSFacade;
import com.velnenor.swup.ecs.communication.api.ESSFacadeProvider;
import com.velnenor.swup.ecs.communication.api.ServerInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthorities;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.exception.ProxyAuthenticationException;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Semaphore;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Implementation for all the possible actions that could be performed against the server using the
 * {@link ESSFacade}.
 * It also wraps all methods with catches for IOExceptions to notify any
 * event listeners of a disconnection event.
 * This class also keeps track of the current configuration including username and password.
 */
public class CommunicationManagerImpl implements CommunicationManager {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String PUBLIC_AREA = "/public";

    private final ESSFacadeProvider aServerProvider;

    /**
     * Volatile because isOnline reads it through testConnection without holding the object lock.
     */
    private volatile ESSFacade aActiveServerFacade;
    private EventListener aProxyEventListener;
    private EventListener aPasswordEventListener;
    private ESSConfiguration aCurrentConfiguration;
    private boolean aFailedToAuthenticate;

    private boolean aIsOnline;
    /**
     * Holds the cause of the most recent offline status. It stays set after the status goes back
     * to online.
     */
    private Optional<OfflineEvent.Cause> aOfflineCause = Optional.empty();
    /**
     * A single permit, so only one connection test runs at a time; see isOnline.
     */
    private final Semaphore aPingPermit = new Semaphore(1);
    private boolean aInitialized;
    /**
     * The YubiKey access token; null when none is held, then getJwtToken gives an empty one.
     */
    private IYubiKeyToken aJwtToken;

    /**
     * Constructor initializes setup by using the provider.
     * @param serverProvider
     *            The provider to use to communicate with the Server.
     */
    public CommunicationManagerImpl(ESSFacadeProvider serverProvider) {
        aServerProvider = serverProvider;
        initListeners();
    }

    /**
     * Removes any listeners that may have been added and adds them anew.
     */
    private void initListeners() {
        // Removing the listeners before adding them keeps the same listener instances from being
        // registered twice when this runs again from createServerFacade.
        // Without an event service, registration waits until createServerFacade runs this again.
        EventService service = getEventService();
        if (service == null) {
            return;
        }
        service.removeEventListener(getProxyEventListener());
        service.removeEventListener(getPasswordEventListener());
        service.addEventListener(getProxyEventListener(), ProxySettingsChangedEvent.class);
        service.addEventListener(getPasswordEventListener(), NewPasswordEvent.class);
    }

    /**
     * Attempts to restart the {@link ESSFacade} with the current configuration.
     */
    private synchronized void restartFacade() {
        // Nothing to restart until a login has stored a configuration. A logout through shutdown
        // clears the configuration, so proxy or password events after a logout are ignored.
        if (aCurrentConfiguration == null) {
            return;
        }
        try {
            // Runs a full login again, which also reposts the online or offline event. Errors are
            // only logged, because this is called from event handlers and from changePassword,
            // where a failure must not escape.
            createServerFacade(aCurrentConfiguration.getUsername(),
                    aCurrentConfiguration.getPassword(),
                    aCurrentConfiguration.getAccessPath(),
                    aCurrentConfiguration.getUseAuthentication());
        } catch (AuthorizationException e) {
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_009,
                    "Failed to login to ESS after changing proxy settings",
                    e);
            reportInvalidCredentials(e);
        } catch (IOException e) {
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_010,
                    "Failed to start ESS facade after changing proxy settings",
                    e);
        }
    }

    /**
     * Creates an instance to a Server.
     * @param aUserName
     *            the username to access the Server.
     * @param aPassword
     *            password related to the aUserName
     * @param alias
     *            the specified Customer alias defining the scope, "public" if not sent
     * @param useAuthentication
     *            if the password should be used for HTTP BasicAuth
     * @throws AuthorizationException could not login with given credentials
     * @throws IOException error making a connection
     */
    @Override
    public synchronized void createServerFacade(String aUserName, String aPassword, String alias,
            boolean useAuthentication) throws AuthorizationException, IOException {
        // Listeners are registered again on every login, so they stay in place even if the event
        // service was replaced after construction.
        initListeners();
        try {
            // Shuts down the previous facade first. shutdown also clears aCurrentConfiguration, so
            // the new configuration must be assigned after this call, not before.
            shutdown();
            aCurrentConfiguration = initServerConfig(aUserName, aPassword, alias, useAuthentication);
            // If this throws AuthorizationException, the new configuration is already stored but
            // no facade is active. restartFacade and the password listener can still use those
            // stored credentials later.
            aActiveServerFacade = provideServer(aCurrentConfiguration);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            // An AuthorizationException is not caught here, so it reaches the caller without any
            // offline event being posted.
            throw e;
        }
    }

    /**
     * Resets last reported status.
     */
    @Override
    public void resetOnlineCache() {
        // Forces the next isOnline call to test the connection again even when a new session is
        // requested, and asks listeners to check the connection.
        aInitialized = false;
        getEventService().postEvent(new CheckServerConnectionEvent());
    }

    /**
     * Reports if it could connect to server.
     * @param isNewSessionDesired
     *            Whether a previously cached result may be returned instead of testing again
     * @return True if connected. False if not.
     */
    @Override
    public boolean isOnline(boolean isNewSessionDesired) {
        return isOnline(isNewSessionDesired, false);
    }

    /**
     * Reports if it could connect to server.
     * @param isNewSessionDesired
     *            Whether a previously cached result may be returned instead of testing again
     * @param spawnPublicSession
     *            If the public area should be temporarily used instead of the default one
     * @return True if connected. False if not.
     */
    @Override
    public boolean isOnline(boolean isNewSessionDesired, boolean spawnPublicSession) {
        try {
            // Only one session tester at a time
            if (aPingPermit.tryAcquire()) {
                // A cached result is reused only when a new session is asked for and a test has
                // already run since the last reset. Passing false for isNewSessionDesired always
                // forces a fresh test.
                if (!isNewSessionDesired || !aInitialized) {
                    // Set before the test so that a failing test still counts as the first run;
                    // resetOnlineCache is the only place that clears it again.
                    aInitialized = true;
                    testConnection(spawnPublicSession);
                }
            } else {
                // This waits for the running test to finish rather than starting a second one. If
                // the wait is interrupted, the finally block still releases, which leaves one more
                // permit than the single one the semaphore started with.
                aPingPermit.acquire();
            }
        } catch (InterruptedException e) {
            aLogger.error("Interrupted wait for ping", e);
            // Restores the interrupt flag that the InterruptedException cleared, so callers
            // further up can still see that the thread was interrupted.
            Thread.currentThread().interrupt();
        } catch (AuthorizationException | IOException e) {
            handleConnectionException(e);
        } finally {
            aPingPermit.release();
        }
        // Read after the permit is released, so it can already reflect a test that another thread
        // started in the meantime.
        return aIsOnline;
    }

    /**
     * Tests whether a connection can be established.
     * @param spawnPublicSession
     *            If the public area should be used when no facade is active
     * @throws AuthorizationException
     *             The exception that the server or proxy sends when authentication has failed
     * @throws IOException
     *             Thrown when something fails with the communication between client and server
     */
    private void testConnection(boolean spawnPublicSession) throws AuthorizationException, IOException {
        // A local check on network interfaces runs before any server call. With no usable
        // interface, an offline event is sent only on the change from online, so repeated checks
        // while offline do not post the same event again.
        if (!isConnected()) {
            if (aIsOnline) {
                reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                        OfflineEvent.Cause.Connection_Lost));
            }
        } else if (aActiveServerFacade == null) {
            ESSConfiguration config = initServerConfig();
            if (spawnPublicSession) {
                config.setAccessPath(PUBLIC_AREA);
            }
            aServerProvider.verifyConnection(config);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
        } else {
            aActiveServerFacade.verifyConnection();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
        }
    }

    /**
     * Handles an exception that could happen during a connection test.
     * @param e The exception that could occur
     */
    private void handleConnectionException(Exception e) {
        // The proxy check must come before the password check, because
        // ProxyAuthenticationException is itself an AuthorizationException.
        if (AuthorizationException.class.isInstance(e)) {
            AuthorizationException ae = (AuthorizationException)e;
            // A refusal that is already known has asked the user for new credentials before.
            boolean vRefusedBefore = !aIsOnline
                    && aOfflineCause.equals(Optional.of(OfflineEvent.Cause.Authentication));
            if (ProxyAuthenticationException.class.isInstance(e)) {
                aIsOnline = false;
                aOfflineCause = Optional.of(OfflineEvent.Cause.Proxy_Issue);
            } else {
                // An expired password still proves the server answered, so the status stays online
                // while the cause is recorded as Authentication. Callers can then tell that the
                // password has to be changed, as opposed to the server being unreachable.
                if (ae.isPasswordExpired()) {
                    aIsOnline = true;
                    aOfflineCause = Optional.of(OfflineEvent.Cause.Authentication);
                } else {
                    aIsOnline = false;
                    aOfflineCause = Optional.of(OfflineEvent.Cause.Authentication);
                }
            }

            // aOfflineCause is always set by the branches above, so the offline event always goes
            // out here when the status is offline.
            if (aIsOnline) {
                reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            } else if (aOfflineCause.isPresent()) {
                reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(aOfflineCause.get()));
            }
            if (!vRefusedBefore) {
                reportInvalidCredentials(ae);
            }
        } else if (IOException.class.isInstance(e)) {
            aIsOnline = false;
            aOfflineCause = Optional.of(OfflineEvent.Cause.Connection_Lost);
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
        } else {
            // Only AuthorizationException and IOException are passed in from isOnline, so this
            // branch is not reached from the shown callers.
            aLogger.error("Tried to handle exception, but didn't know the type", e);
        }
    }

    /**
     * Asks the user for new credentials when the server refuses those of the current login; an
     * expired password and a refused proxy are not the user's credentials to change here.
     * @param pException The refusal of the server
     */
    private void reportInvalidCredentials(AuthorizationException pException) {
        ESSConfiguration vConfiguration = aCurrentConfiguration;
        if (!pException.isPasswordExpired() && !ProxyAuthenticationException.class.isInstance(pException)
                && vConfiguration != null && vConfiguration.getUseAuthentication()) {
            sendEvent(new InvalidCredentialsEvent());
        }
    }

    /**
     * Creates a ESSConfiguration based on the stored preferences.
     * @return a ESSConfiguration to use.
     */
    private static ESSConfiguration initServerConfig() {
        // Passing null credentials and a null access path gives a configuration that carries only
        // the host and timeout settings from preferences.
        return initServerConfig(null, null, null, false);
    }

    /**
     * Creates a ESSConfiguration based on the stored preferences.
     * @param aUserName
     *            username field.
     * @param aPassword
     *            password field.
     * @param alias
     *            the scope of the client "public" if not sent
     * @param useAuthentication
     *            if the password should be used with HTTP BasicAuth
     * @return an ESSConfiguration to use.
     */
    private static ESSConfiguration initServerConfig(String aUserName, String aPassword, String alias,
            boolean useAuthentication) {
        // A new configuration is built on every call, so changes to the stored preferences take
        // effect the next time a facade is created or a connection is checked.
        ESSConfiguration config = new ESSConfiguration();
        PreferenceStorage provider = PreferenceStorageProvider.getStorageService();
        String aHostname = provider.getStringValue(CommunicationPreferences.HOST_KEY);
        int aPort = provider.getIntegerValue(CommunicationPreferences.PORT_KEY);
        String aScheme = provider.getStringValue(CommunicationPreferences.SCHEME);
        String webServicePath = provider.getStringValue(CommunicationPreferences.WEB_SERVICE_PATH);
        int connectionTimeout = provider.getIntegerValue(CommunicationPreferences.CONNECT_TIMEOUT);
        int maxNbrOfConnections = provider.getIntegerValue(CommunicationPreferences.MAX_NBR_CONNECTIONS);
        int aTimeout = provider.getIntegerValue(CommunicationPreferences.READ_TIMEOUT);

        config.setUsername(aUserName);
        config.setPassword(aPassword);
        config.setAccessPath(alias);
        config.setHost(aHostname);
        config.setPort(aPort);
        config.setScheme(aScheme);
        config.setWebservicePath(webServicePath);
        config.setConnectionTimeout(connectionTimeout);
        config.setMaxNbrConnections(maxNbrOfConnections);
        config.setSocketTimeout(aTimeout);
        config.setUseAuthentication(useAuthentication);
        return config;
    }

    /**
     * Provides a server facade for the given configuration and records whether authentication failed.
     * @param aConfig
     *            the configuration specified when instantiating the server
     * @return a ESSFacade instance.
     * @throws AuthorizationException
     *             if username or password is incorrect.
     * @throws IOException
     *             if there's a problem communicating with the server
     */
    private ESSFacade provideServer(ESSConfiguration aConfig) throws AuthorizationException, IOException {
        try {
            ESSFacade server = aServerProvider.provideServer(aConfig);
            // Cleared only when a facade is created successfully. After a failed login, isValid
            // reports false until a later login succeeds.
            aFailedToAuthenticate = false;
            return server;
        } catch (AuthorizationException e) {
            aFailedToAuthenticate = true;
            throw e;
        }
    }

    /**
     * List all chunks of aFileId.
     * @param fileiId
     *            the id of the file to get chunks from.
     * @return a FileChunkListRepresentation, even if the list of chunks are empty.
     * @throws EntityNotFoundException
     *             if the aFileId could not be found.
     * @throws BadRequestException
     *             if the aFileId could not be used correctly. See detail message for further details.
     * @throws IOException
     *             if the server could not be reached or established connection issue.
     * @throws AuthorizationException
     *             if username or password is incorrect.
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized ECSFileChunkListRepresentation getFileChunkList(String fileiId)
            throws EntityNotFoundException, BadRequestException, IOException, AuthorizationException,
            IllegalStateException, DeniedAccessException {
        try {
            ECSFileChunkListRepresentation chunks = getActiveServerFacade().getFileChunkList(fileiId);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return chunks;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Auxiliary call against a ESSoftwareService uri.
     * @param aSoftwareServiceId
     *            SoftwareServiceId represents the ID of a server resource.
     * @param aRel
     *            Requested service
     * @param aGetDetails
     *            if detail information should be added or not
     * @return SoftwareServiceRepresentation
     * @throws EntityNotFoundException
     *             if the aFileId could not be found.
     * @throws BadRequestException
     *             if the aFileId could not be used correctly. See detail message for further details.
     * @throws IOException
     *             if the server could not be reached or established connection issue.
     * @throws AuthorizationException
     *             if username or password is incorrect.
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     * @throws EnvironmentConfigurationException if login is valid, but an error occurred with there configuration
     * @throws EntityObsoleteException when the entity was requested over a not supported API
     *
     */
    @Override
    public synchronized ECSSoftwareServiceRepresentation listSoftwareService(String aSoftwareServiceId,
            Link aRel, boolean aGetDetails) throws EntityNotFoundException, IOException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException,
            EntityObsoleteException, EnvironmentConfigurationException {
        try {
            ECSSoftwareServiceRepresentation softwareService = getActiveServerFacade().listSoftwareService(
                    aSoftwareServiceId, aRel, aGetDetails);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return softwareService;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        } catch (AuthorizationException e) {
            // An authorization failure here posts an AuthenticationEvent. setCachedStatus ignores
            // that event type, so the cached online flag and offline cause stay as they were.
            reportNetworkStatus(new AuthenticationEvent());
            throw e;
        }
    }

    /**
     * Auxiliary call against a ESSoftwareService uri.
     * @param aSoftwareServiceId
     *            SoftwareServiceId, this is the service identity comprising platform variant and smci.
     * @param aRel
     *            Requested service
     * @return SoftwareSoftwareInfoListRepresentation
     * @throws EntityNotFoundException
     *             if the aFileId could not be found.
     * @throws BadRequestException
     *             if the aFileId could not be used correctly. See detail message for further details.
     * @throws IOException
     *             if the server could not be reached or established connection issue.
     * @throws AuthorizationException
     *             if username or password is incorrect.
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized List<ECSSoftwareServiceInfoRepresentation> getTrackInfoList(
            String aSoftwareServiceId, Link aRel) throws EntityNotFoundException, IOException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            List<ECSSoftwareServiceInfoRepresentation> trackInfoList =
                    getActiveServerFacade().getTrackInfoList(aSoftwareServiceId, aRel);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return trackInfoList;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        } catch (AuthorizationException e) {
            // Same as in listSoftwareService: listeners are told about the failed authentication,
            // but the cached online status is not changed.
            reportNetworkStatus(new AuthenticationEvent());
            throw e;
        }
    }

    /**
     * Lists the product service for aProductServiceId.
     * @param aProductServiceId
     *            the id of the product.
     * @param aServiceType
     *            software or security (case insensitive)
     * @return a ProductService, even if the list of chunks are empty.
     * @throws EntityNotFoundException
     *             if the aProductServiceId could not be found.
     * @throws BadRequestException
     *             if the aProductServiceId could not be used correctly.
     *             See detail message for further details.
     * @throws IOException
     *             if the server could not be reached or established connection issue.
     * @throws AuthorizationException
     *             if username or password is incorrect.
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     * @throws EnvironmentConfigurationException if login is valid, but an error occurred with there configuration
     */
    @Override
    public synchronized ECSProductServiceRepresentation listProductService(String aProductServiceId,
            Link aServiceType) throws EntityNotFoundException, IOException, BadRequestException,
            AuthorizationException, IllegalStateException, DeniedAccessException,
            EnvironmentConfigurationException {
        try {
            ECSProductServiceRepresentation productService = getActiveServerFacade().listProductService(
                    aProductServiceId, aServiceType);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return productService;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Match what are the best matches.
     * @param params
     *            containing mcf field.
     * @return the software located at this location.
     * @throws IOException
     *             if the server could not be reached or established connection issue.
     * @throws BadRequestException
     *             if the fileId could not be used correctly. See detail message for further details.
     * @throws AuthorizationException
     *             if username or password is incorrect.
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized ECSMatchResult match(Map<String, String> params) throws IOException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            ECSMatchResult mcfs = getActiveServerFacade().match(params);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return mcfs;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Match what are the best resources sorted by priority.
     * @param params
     *            containing the file info.
     * @return the resource located at this location.
     * @throws IOException
     *             if the server could not be reached or established connection issue.
     * @throws BadRequestException
     *             if the fileId could not be used correctly. See detail message for further details.
     * @throws AuthorizationException
     *             if username or password is incorrect.
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized List<ECSAbstractServiceInfoRepresentation> predownloadMatch(
            Map<String, String> params)
            throws IOException, BadRequestException, AuthorizationException, IllegalStateException,
            DeniedAccessException {
        try {
            List<ECSAbstractServiceInfoRepresentation> mcfs =
                    getActiveServerFacade().predownloadMatch(params);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return mcfs;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Searches the server for all services matching the given query and filters them with the
     * given filter.
     * @param query
     *            a query string chunk, for instance MCF
     * @param filter
     *            a filter to include only the provided serviceTypes (supported values are "security" and
     *            "software").
     * @return A list of software information representations.
     * @throws IOException
     *             if the server could not be reached or established connection issue.
     * @throws BadRequestException
     *             if the fileId could not be used correctly. See detail message for further details.
     * @throws IllegalArgumentException
     *             if the filter contains something other than "security" or "software"
     * @throws AuthorizationException
     *             if username or password is incorrect.
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized List<ECSAbstractServiceInfoRepresentation> searchServices(String query,
            String filter) throws IOException, BadRequestException, IllegalArgumentException,
            AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            List<ECSAbstractServiceInfoRepresentation> result =
                    getActiveServerFacade().searchServices(query, filter);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return result;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Gets the list for products in the customer Alias this client will be in.
     * @param aLimitListRel
     *            Restrict results with limit or list relation
     * @return the product container with a list of products. The size of the list will be 0 if there is
     *         no products.
     * @throws IOException
     *             if the server could not be reached or established connection issue
     * @throws BadRequestException
     *             if the aSoftwareServiceId not could be used correctly. See detail message for further
     *             details.
     * @throws AuthorizationException
     *             if username or password is incorrect
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized ECSProductContainer listProducts(String aLimitListRel) throws IOException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            ECSProductContainer listProducts = getActiveServerFacade().listProducts(aLimitListRel);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return listProducts;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Lists all security states that is in the customer Alias.
     * @param aUserName
     *            the user calling the async call and the result will be stored there.
     * @return a list of security state.
     * @throws IOException
     *             if the server could not be reached or established connection issue
     * @throws BadRequestException
     *             if the aSoftwareServiceId not could be used correctly. See detail message for further
     *             details.
     * @throws AuthorizationException
     *             if username or password is incorrect
     * @throws IllegalStateException
     *             when the active server could not be found, usually because the implementation
     *             does not have a logged in client.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized ECSSecurityStateContainer listSecurityStates(String aUserName)
            throws IOException, BadRequestException, AuthorizationException, IllegalStateException,
            DeniedAccessException {
        try {
            ECSSecurityStateContainer listSecurityState =
                    getActiveServerFacade().getSecurityStates(aUserName);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return listSecurityState;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * get basic information from server.
     *
     * @return {@link ServerInfo}
     * @throws EntityNotFoundException
     *             If the resource is not found on the server.
     * @throws BadRequestException
     *             If the user make a request with invalid parameters that couldn't be resolved.
     * @throws IOException
     *             Can't connect to server.
     * @throws AuthorizationException
     *             Authentication fail.
     * @throws IllegalStateException
     *             if server instance haven't set yet.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized ServerInfo getEnvironmentInfo() throws EntityNotFoundException, BadRequestException,
            IOException, AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            ServerInfo info = getActiveServerFacade().getEnvironmentInfo();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return info;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * gets the user authority information from server
     *
     * @return {@link UserAuthorities}
     * @throws EntityNotFoundException
     *             If the resource is not found on the server.
     * @throws BadRequestException
     *             If the user make a request with invalid parameters that couldn't be resolved.
     * @throws IOException
     *             Can't connect to server.
     * @throws AuthorizationException
     *             Authentication fail.
     * @throws IllegalStateException
     *             if server instance haven't set yet.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized UserAuthorities getUserAuthorities()
            throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            IllegalStateException, DeniedAccessException {
        try {
            UserAuthorities info = getActiveServerFacade().getUserAuthority();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return info;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Get a SECS ticket from the server.
     * @param deviceId the device identity to get a ticket for
     * @param ticketType the type of ticket needed
     * @return {@link SECSTransactionId}
     * @throws IOException if there is a problem with connecting to the server
     * @throws SECSAuthorizationException if the server did not allow us to get a ticket
     * @throws SECSTicketServerException if the communication with the server failed
     */
    @Override
    public synchronized SECSTransactionId getSecsTicket(String deviceId, String ticketType)
            throws IOException, SECSAuthorizationException, SECSTicketServerException {
        try {
            SECSTransactionId ticket = getActiveServerFacade().getSecsTicket(deviceId, ticketType);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return ticket;
        } catch (DeniedAccessException dae) {
            throw new SECSAuthorizationException(
                    "Unauthorized use of dongel, please contact the dongel administrators", dae);
        } catch (CommunicationException e1) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw new SECSTicketServerException(
                    "Could not communicate with the server", e1);
        } catch (EntityNotFoundException | BadRequestException | AuthorizationException e1) {
            // Server-side rejections are also reported as Connection_Lost, so listeners see the
            // same offline status here as for a network failure.
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            // Wrap other server errors in a generic IOException
            throw new IOException(e1);
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Change the password used on the server.
     *
     * @param newPassword
     *            the new password you'd like to set
     * @throws EntityNotFoundException
     *             If the resource is not found on the server.
     * @throws BadRequestException
     *             If the user make a request with invalid parameters that couldn't be resolved.
     * @throws IOException
     *             Can't connect to server.
     * @throws AuthorizationException
     *             Authentication fail.
     * @throws IllegalStateException
     *             if server instance haven't set yet.
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     */
    @Override
    public synchronized void changePassword(String newPassword) throws EntityNotFoundException,
            BadRequestException, AuthorizationException, DeniedAccessException, IllegalStateException,
            IOException {
        // Tries to log in again with the stored credentials. If there are none, or the login
        // fails, getActiveServerFacade below throws IllegalStateException.
        if (aActiveServerFacade == null) {
            restartFacade();
        }

        try {
            getActiveServerFacade().changePassword(newPassword);
            // The new password is stored before the facade is restarted, so the restart logs in
            // with it. aCurrentConfiguration is not null here, because an active facade is only
            // ever set together with a configuration.
            aCurrentConfiguration.setPassword(newPassword);
            // The restart runs as soon as the server accepts the change. A restart that fails is
            // only logged, so the method can still post an online event without an active facade.
            restartFacade();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }

    }

    /**
     * Shuts down the active facade and clears the current configuration.
     */
    @Override
    public synchronized void shutdown() {
        if (aActiveServerFacade != null) {
            // Only shuts down when a facade exists, so a configuration stored by a failed login is
            // kept until the next successful shutdown.
            aActiveServerFacade.shutdown();
            aActiveServerFacade = null;
            aCurrentConfiguration = null;

            aLogger.info("The active Facade has been shutdown");
        } else {
            aLogger.debug("No Server instance found, will not attept to shutdown");
        }
    }

    /**
     * Is the ESS Facade valid, has it been set and can it make a valid connection.
     * @return true if it has and false otherwise
     */
    @Override
    public synchronized boolean isValid() {
        // Check if we have already init'ed the Facade
        if (aActiveServerFacade == null || aFailedToAuthenticate) {
            return false;
        }

        try {
            getActiveServerFacade().verifyConnection();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return true;
        } catch (Exception e) { // NOSONAR
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_011, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Reports the new network status and sends out a network change event.
     * @param status The new status in form of an event
     */
    private void reportNetworkStatus(AbstractEvent status) {
        // The cached status must be updated before the event goes out, so a listener that reads
        // isOnline or getOfflineReason while handling the event sees the new state.
        setCachedStatus(status);
        sendEvent(status);
    }

    /**
     * Sends out a network status change event.
     * @param status The new status
     */
    private void sendEvent(AbstractEvent status) {
        EventService service = getEventService();
        // A missing event service only skips the broadcast; the cached status has already been
        // updated.
        if (service != null) {
            if (status instanceof AbstractConnectionEvents) {
                aLogger.info("Sending " + ((AbstractConnectionEvents)status).getLabel() + " Event");
            }
            service.postEvent(status);
        }
    }

    /**
     * Change the current cache status.
     * @param event Information on the status to save
     */
    private void setCachedStatus(AbstractEvent event) {
        // Only OnlineEvent and OfflineEvent change the cache, so other events such as
        // AuthenticationEvent leave it untouched. An online event does not clear aOfflineCause, so
        // getOfflineReason can still return the cause from an earlier offline state.
        if (OnlineEvent.class.isInstance(event)) {
            aIsOnline = true;
        } else if (OfflineEvent.class.isInstance(event)) {
            OfflineEvent e = (OfflineEvent)event;
            aIsOnline = false;
            aOfflineCause = Optional.of(e.getCause());
        }
    }

    /**
     * Gets the event service from bundle context.
     * @return the event service or null if not found.
     */
    private EventService getEventService() {
        // The service is looked up again on every call, so no stale reference is kept across
        // restarts of the event service.
        BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        OSGiServiceLookUp lookUp = new OSGiServiceLookUpUtil(context);

        return lookUp.getService(EventService.class);
    }

    /**
     * Returns the interface allowing this class to correspond to the server.
     * @return a {@link ESSFacade}
     * @throws IllegalStateException
     *             if the interface isn't instantiated yet.
     */
    private ESSFacade getActiveServerFacade() throws IllegalStateException {
        if (aActiveServerFacade == null) {
            String msg = "You must login before communicating with the server";
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_008, msg);
            throw new IllegalStateException(msg);
        }
        return aActiveServerFacade;
    }

    /**
     * Getter for the current configuration object.
     * @return a copy of the current ESSConfiguration, or null if none is set.
     */
    @Override
    public synchronized ESSConfiguration getCurrentConfiguration() {
        // Returns a new ESSConfiguration built from the current one, so changes made by the caller
        // are not written back into this instance.
        return aCurrentConfiguration != null ? new ESSConfiguration(aCurrentConfiguration) : null;
    }

    /**
     * Returns information related to the current access, scope/Customer Alias etc.
     * @return an AccessInfo object holding information related to the current access
     * @throws EntityNotFoundException
     *             Requested resource could not be found on the server
     * @throws BadRequestException
     *             Invalid query string or path was used while communicating with the server
     * @throws AuthorizationException
     *             Unauthorized access was used when accessing the server
     * @throws DeniedAccessException
     *             if too many transactions have been made against the server
     * @throws IOException
     *             Error occurred while communicating with the server
     */
    @Override
    public synchronized AccessInfo getAccessInfo()
            throws EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException, IOException {
        try {
            // Without a login, the access info is fetched with a configuration that has no
            // credentials. Only this path posts an online event on success.
            if (aActiveServerFacade == null) {
                ESSConfiguration config = initServerConfig();
                AccessInfo accessInfo = aServerProvider.getAccessInfo(config);
                reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
                return accessInfo;
            } else {
                return aActiveServerFacade.getAccessInfo();
            }
        } catch (Exception e) {
            // Catches every exception, authorization and bad-request errors included, and reports
            // each one as Connection_Lost before rethrowing it unchanged.
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Getter for the password expiration data.
     * @return {@link PasswordExpiration} for the current user logged in.
     * @throws AuthorizationException if something went wrong with current login.
     */
    @Override
    public synchronized PasswordExpiration getPasswordExpiration() throws AuthorizationException {
        return getActiveServerFacade().getPasswordExpiration();
    }

    private EventListener getProxyEventListener() {
        if (aProxyEventListener == null) {
            aProxyEventListener = createProxyEventListener();
        }
        return aProxyEventListener;
    }

    /**
     * Creates an event listener for {@link ProxySettingsChangedEvent}.
     *
     * @return listener
     */
    private EventListener createProxyEventListener() {
        return new EventListener(1) {

            @Override
            public void handleEvent(Event event) {
                // Any change to the proxy settings rebuilds the facade, because the proxy in use
                // is fixed when the facade is created.
                if (event instanceof ProxySettingsChangedEvent) {
                    restartFacade();
                }
            }
        };
    }

    private EventListener getPasswordEventListener() {
        if (aPasswordEventListener == null) {
            aPasswordEventListener = createPasswordEventListener();
        }
        return aPasswordEventListener;
    }

    /**
     * Creates an event listener for {@link NewPasswordEvent}.
     *
     * @return listener
     */
    private EventListener createPasswordEventListener() {
        return new EventListener(1) {
            @Override
            public void handleEvent(Event event) {
                // Handled on the event service's thread, outside the lock that restartFacade
                // holds, so the stored configuration can be changed while a login is running.
                if (NewPasswordEvent.class.isInstance(event) && aCurrentConfiguration != null) {
                    String oldPassword = aCurrentConfiguration.getPassword();
                    String newPassword = ((NewPasswordEvent)event).getPassword();
                    // A null, empty or unchanged password is ignored, so a repeated event does not
                    // log in again.
                    if (!Strings.isNullOrEmpty(newPassword) && !newPassword.equals(oldPassword)) {
                        aCurrentConfiguration.setPassword(newPassword);
                        restartFacade();
                    }
                }
            }
        };
    }

    /**
     * Checks if there is a network interface that is up and not a loopback.
     * @return true if we have a connection, false otherwise
     */
    @Override
    public boolean isConnected() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // One interface that is up and not a loopback is enough to count as connected.
                // This only shows a local link exists, not that the server can be reached.
                if (!ni.isLoopback() && ni.isUp()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            aLogger.error("Recieved socket exception when checking network interfaces", e);
        }
        // Returns false both when no interface is found and when listing the interfaces fails.
        return false;
    }

    /**
     * Getter for reporting why we are offline.
     * @return Reason why we are offline.
     */
    @Override
    public Optional<OfflineEvent.Cause> getOfflineReason() {
        return aOfflineCause;
    }

    @Override
    public synchronized IYubiKeyToken getJwtToken() {
        if (aJwtToken == null) {
            aJwtToken = new OSGiServiceLookUpUtil(getClass()).getService(IYubiKeyService.class).createEmptyToken();
        }
        return aJwtToken;
    }

    @Override
    public synchronized void setJwtToken(IYubiKeyToken token) {
        aJwtToken = token;
    }

    @Override
    public String requestAccessToken(String pOtp, String pClientInstallId) throws IOException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException {
        return callElevatedAccess(
                pFacade -> pFacade.requestAccessToken(new ElevatedAccessRequest(pOtp, pClientInstallId)));
    }

    @Override
    public void validateAccessToken(String pAccessToken, String pClientInstallId) throws IOException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException {
        callElevatedAccess(pFacade -> {
            pFacade.validateAccessToken(new ElevatedAccessRequest(pAccessToken, pClientInstallId));
            return null;
        });
    }

    /**
     * Signs a SAKE challenge.
     * @param pPurpose
     *            the name of the {@link SecsAction} that the authentication is for
     */
    @Override
    public SakeAuthenticateResponse sakeAuthenticate(String pAccessToken, String pClientInstallId,
            String pPurpose, byte[] pChallenge) throws IOException, BadRequestException,
            AuthorizationException, IllegalStateException, DeniedAccessException {
        return callElevatedAccess(pFacade -> pFacade.sakeAuthenticate(new SakeAuthenticateRequest(pAccessToken,
                pClientInstallId, SecsAction.valueOf(pPurpose), pChallenge)));
    }

    @Override
    public SimlockSignatureResponse simlockSignature(String pAccessToken, String pClientInstallId,
            String pDeviceId, SecsUnit[] pUnits) throws IOException, BadRequestException,
            AuthorizationException, IllegalStateException, DeniedAccessException {
        return callElevatedAccess(pFacade -> pFacade.simlockSignature(new SimlockSignatureRequest(pAccessToken,
                pClientInstallId, pDeviceId, pUnits)));
    }

    @Override
    public SignedRemoteUnlockResponse signedRemoteUnlock(String pAccessToken, String pClientInstallId,
            String pDeviceId, ProdModeType pProdMode, byte[] pSystemInfo) throws IOException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException {
        return callElevatedAccess(pFacade -> pFacade.signedRemoteUnlock(new SignedRemoteUnlockRequest(
                pAccessToken, pClientInstallId, pDeviceId, pProdMode, pSystemInfo)));
    }

    /**
     * One call of the elevated access on the active facade.
     */
    private interface ElevatedAccessCall<T> {
        T call(ESSFacade pFacade) throws IOException, BadRequestException, AuthorizationException,
                DeniedAccessException;
    }

    /**
     * Makes a call of the elevated access and reports the network status as the other calls do.
     * @param pCall
     *            the call
     * @return what the call gives
     * @throws IllegalStateException
     *             if no user has logged in
     */
    private synchronized <T> T callElevatedAccess(ElevatedAccessCall<T> pCall) throws IOException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            T vResult = pCall.call(getActiveServerFacade());
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vResult;
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(
                    OfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }
}
