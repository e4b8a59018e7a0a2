package com.velnenor.swup.ess.communication.implementation;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.AuthenticationException;
import com.velnenor.cs.ess.BadRequestException;
import com.velnenor.cs.ess.ESSFacade;
import com.velnenor.cs.ess.ESSFacadeProvider;
import com.velnenor.cs.ess.EntityNotFoundException;
import com.velnenor.cs.ess.EssServerConfiguration;
import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductListRepresentation;
import com.velnenor.cs.ess.dist.representation.product.ProductRepresentation;
import com.velnenor.cs.ess.dist.representation.serverinfo.ServerInfoRepresentation;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.EssOfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.EssOnlineEvent;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ess.communication.CommunicationManager;
import com.velnenor.swup.ess.communication.internal.CommunicationManagerErrorCodes;
import com.velnenor.swup.ess.communication.internal.CommunicationPreferences;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Communication manager for the EMMA Server.
 */
public class ESSCommunicationManagerImpl implements CommunicationManager {

    /**
     * Supplied once at construction and used for every facade this manager creates.
     */
    private final ESSFacadeProvider aServerProvider;
    /**
     * Volatile so the query methods and isValid(), which do not lock, see a facade set by the
     * synchronized createServerFacade.
     */
    private volatile ESSFacade aActiveServerFacade;
    /**
     * Set by the last provideServer call: true after an authentication failure, cleared after a
     * success. isValid() reads it.
     */
    private boolean aFailedToAuthenticate = false;
    private EssServerConfiguration aCurrentConfiguration;

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Creates a new ESS Communication Manager instance
     *
     * @param serverProvider The Server Provider to be used to create Server Facades
     */
    public ESSCommunicationManagerImpl(ESSFacadeProvider serverProvider) {
        aServerProvider = serverProvider;
    }

    /**
     * Creates a new ESSFacade with the supplied configuration.
     *
     * Whether a new server facade is created depends on the restricted path of the
     * configuration.
     *
     * @param aEssServerConfiguration A prepared EssServer configuration instance which will be used
     *            to initiate the communication.
     * @throws IOException
     * @throws AuthenticationException
     */
    @Override
    public synchronized void createServerFacade(EssServerConfiguration aEssServerConfiguration)
            throws AuthenticationException, IOException {
        // Stored before validation, so getCurrentConfiguration returns this configuration even
        // when creation fails below.
        aCurrentConfiguration = aEssServerConfiguration;

        try {
            // Overwrites host, port, path and timeout on the caller's object with the stored
            // preference values before any check.
            initServerConfig(aEssServerConfiguration);

            // A null restricted path is treated as a lost connection. The offline event is sent
            // here and again by the catch below, because the thrown IOException is caught there.
            if (aEssServerConfiguration.getRestrictedPath() == null) {
                sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
                throw new IOException("No Restrictedpath was found, the restricted path was: "
                        + aEssServerConfiguration.getRestrictedPath());
            }

            // With a non-empty restricted path an existing facade is kept as it is. A new one is
            // created only when none exists, and in both cases the online event is sent only for a
            // new facade.
            if (!aEssServerConfiguration.getRestrictedPath().isEmpty()) {
                if (aActiveServerFacade == null) {
                    aActiveServerFacade = provideServer(aEssServerConfiguration);
                    sendEvent(new EssOnlineEvent());
                }

            } else {

                // The configuration has no restricted path
                if (aActiveServerFacade != null && aActiveServerFacade.getRestrictedPath().isEmpty()) {
                    // Only a facade with an empty restricted path is shut down before being
                    // replaced. Any other facade is replaced without shutdown.
                    shutdown();
                }
                // A configuration with an empty restricted path always replaces the active facade.
                aActiveServerFacade = provideServer(aEssServerConfiguration);
                sendEvent(new EssOnlineEvent());

            }

        } catch (IOException e) {
            // Every I/O failure during creation, including a failed provider call, is announced as
            // offline before it is rethrown.
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Copies connection settings from preference storage onto the given configuration, replacing
     * whatever the caller set for those four fields.
     */
    private void initServerConfig(EssServerConfiguration aServerConfiguration) {
        PreferenceStorage storageService = PreferenceStorageProvider.getStorageService();

        String host = storageService.getStringValue(CommunicationPreferences.HOST_KEY);
        int port = storageService.getIntegerValue(CommunicationPreferences.PORT_KEY);
        String wsPath = storageService.getStringValue(CommunicationPreferences.WEB_SERVICE_PATH);
        int connectTimeout = storageService.getIntegerValue(CommunicationPreferences.CONNECT_TIMEOUT);

        aServerConfiguration.setHost(host);
        aServerConfiguration.setPort(port);
        aServerConfiguration.setWebservicePath(wsPath);
        aServerConfiguration.setConnectionTimeout(connectTimeout);
    }

    /**
     * Creates a facade and records the authentication outcome for isValid(). The active facade is
     * left unchanged here; the caller assigns it.
     */
    private ESSFacade provideServer(EssServerConfiguration aEssServerConfiguration)
            throws AuthenticationException, IOException {
        try {
            ESSFacade toReturn = aServerProvider.provideServer(aEssServerConfiguration);
            // Reset only on success, so one good login clears an earlier failure.
            aFailedToAuthenticate = false;
            return toReturn;
        } catch (AuthenticationException ex) {
            // this is done so that the isValid() can
            // check if authentication fails.
            aFailedToAuthenticate = true;
            throw ex;
        }
    }

    /**
     * Gets a List of FileChunkRepresentation representing the
     * file when seen as a "logical file", i.e. not a physical file but rather the
     * chunks you would get if you downloaded the file from the server.
     *
     * @param restrictedLoader
     * @return A List of FileChunkRepresentation representing the file.
     * @throws IOException
     * @throws BadRequestException
     * @throws EntityNotFoundException
     */
    @Override
    public List<FileChunkRepresentation> getFileChunkList(Link restrictedLoader)
            throws EntityNotFoundException, BadRequestException, IOException {

        // Each query below follows the same pattern. A successful call posts an online event and
        // an IOException posts an offline event before it is rethrown. Other exceptions pass
        // through with no event.
        List<FileChunkRepresentation> returnList;
        try {
            // If no facade exists, getActiveServerFacade logs an error and returns null, so this
            // call throws a NullPointerException with no event.
            returnList = getActiveServerFacade().getFileChunkList(restrictedLoader);
            sendEvent(new EssOnlineEvent());
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
        return returnList;
    }

    /**
     * Retrieves a device service.
     *
     * @param deviceId The name of a device service to get.
     * @return A SoftwareDeviceServiceRepresentation with the
     *         representation of a device service.
     * @throws EntityNotFoundException
     * @throws IOException
     * @throws BadRequestException
     */
    @Override
    public SoftwareDeviceServiceRepresentation listSoftwareService(String deviceId, Link link)
            throws EntityNotFoundException, IOException, BadRequestException {
        SoftwareDeviceServiceRepresentation returnRepresentation;
        try {
            returnRepresentation = getActiveServerFacade().listSoftwareService(deviceId, link);
            sendEvent(new EssOnlineEvent());
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
        return returnRepresentation;
    }

    /**
     * Retrieves a device service.
     *
     * @param deviceId The name of a device service to get.
     * @return A ProductDeviceServiceRepresentation with the
     *         representation of a device service.
     * @throws EntityNotFoundException
     * @throws IOException
     * @throws BadRequestException
     */
    @Override
    public ProductDeviceServiceRepresentation listProductService(String deviceId, Link link)
            throws EntityNotFoundException, IOException, BadRequestException {
        ProductDeviceServiceRepresentation toReturn;
        try {
            toReturn = getActiveServerFacade().listProductService(deviceId, link);
            sendEvent(new EssOnlineEvent());
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
        return toReturn;
    }

    /**
     * Finds the best match and the list above it based on version match.
     *
     * @param params
     * @return The software service representation found based on the match parameters.
     * @throws IOException
     * @throws BadRequestException
     */
    @Override
    public List<AbstractDeviceServiceInfoRepresentation> match(Map<String, String> params)
            throws IOException, BadRequestException {
        List<AbstractDeviceServiceInfoRepresentation> matchedService;
        try {
            matchedService = getActiveServerFacade().match(params);
            sendEvent(new EssOnlineEvent());
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
        return matchedService;
    }

    /**
     * @see #match(Map)
     * @param product
     * @param version
     * @return The software service representation found based on the match parameters.
     * @throws IOException
     * @throws BadRequestException
     */


    @Override
    public List<AbstractDeviceServiceInfoRepresentation> searchServices(String product, String version)
            throws IOException, BadRequestException, IllegalArgumentException {

        List<AbstractDeviceServiceInfoRepresentation> matchedService;
        try {
            matchedService = getActiveServerFacade().searchServices(product, version);

            sendEvent(new EssOnlineEvent());
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
        return matchedService;

    }



    /**
     * Lists products.
     *
     * @return A list of products that exists on the environment.
     * @throws IOException
     */
    @Override
    public List<ProductInfoRepresentation> listProducts()
            throws IOException {
        List<ProductInfoRepresentation> listProducts;
        try {
            listProducts = getActiveServerFacade().listProducts();
            sendEvent(new EssOnlineEvent());
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
        return listProducts;
    }

    /**
     * From the given productId retrieves the ProductRepresentation.
     *
     * @param productId The id of the product of which to retrieve the representation.
     * @return ProductRepresentation containing all of the representation.
     * @throws EntityNotFoundException
     * @throws IOException
     * @throws BadRequestException
     */
    @Override
    public ProductRepresentation getProduct(String productId)
            throws EntityNotFoundException, IOException, BadRequestException {
        ProductRepresentation product;
        try {
            product = getActiveServerFacade().getProduct(productId);
            sendEvent(new EssOnlineEvent());
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
        return product;
    }

    /**
     * Get information about a list of products.
     *
     * @param productIds id:s for products which exist on the environment.
     * @return ProductListRepresentation including products as ProductRepresentation.
     * @throws EntityNotFoundException
     * @throws BadRequestException
     * @throws IOException
     */
    @Override
    public ProductListRepresentation getProducts(List<String> productIds)
            throws EntityNotFoundException, IOException, BadRequestException {
        ProductListRepresentation installedProducts;
        try {
            installedProducts = getActiveServerFacade().getProducts(productIds);

            sendEvent(new EssOnlineEvent());
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
        return installedProducts;
    }

    /**
     * Gets the environmentinfo.
     *
     * @return ServerInfoRepresentation with all information about the server.
     * @throws IOException
     * @throws BadRequestException
     * @throws EntityNotFoundException
     */
    @Override
    public ServerInfoRepresentation getEnvironmentInfo()
            throws EntityNotFoundException, BadRequestException, IOException {

        try {
            ServerInfoRepresentation serverInfo = getActiveServerFacade().getEnvironmentInfo();
            sendEvent(new EssOnlineEvent());
            return serverInfo;
        } catch (IOException e) {
            sendEvent(new EssOfflineEvent(EssOfflineEvent.Cause.Connection_Lost));
            throw e;
        }
    }

    /**
     * Shuts down all active connection to the current active ESS facade
     */
    @Override
    public void shutdown() {
        // The facade is shut down and the reference is cleared, so the next createServerFacade
        // creates a new instance.
        if (aActiveServerFacade != null) {
            aActiveServerFacade.shutdown();
            aActiveServerFacade = null;
            aLogger.info("The active Facade has been shutdown");
        } else {
            aLogger.warn(null, "No Server instance found will not attept to shutdown");
        }
    }


    /**
     * @return Returns true if an active facade exists, authentication has not failed and the
     *         facade is alive.
     */
    @Override
    public boolean isValid() {
        // A failed authentication makes this false even when an older facade is still present and
        // alive.
        if (aActiveServerFacade != null && !aFailedToAuthenticate) {
            return getActiveServerFacade().isAlive();
        }

        return false;
    }

    /**
     * Events are posted only when an event service is available; otherwise the state change is
     * dropped with no log.
     */
    private void sendEvent(AbstractConnectionEvents event) {
        EventService eventService = getEventService();
        if (eventService != null) {

            aLogger.info("Sending " + event.getLabel() + " Event");

            eventService.postEvent(event);
        }
    }

    private EventService getEventService() {
        // The service is looked up on every event so that an event service started later is picked
        // up.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        return new OSGiServiceLookUpUtil(bundleContext).getService(EventService.class);
    }

    /**
     * Returns null when no facade exists, after logging an error; callers do not check for null.
     */
    private ESSFacade getActiveServerFacade() {
        if (aActiveServerFacade == null) {
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_008,
                    "You must login before communicating with the server");
        }

        return aActiveServerFacade;
    }

    @Override
    public EssServerConfiguration getCurrentConfiguration() {
        return aCurrentConfiguration;
    }

}
