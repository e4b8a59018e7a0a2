package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.ClientEvent;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent;
import com.velnenor.cs.ma.fc.core.adapter.appsynch.ApplicationSyncherImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.ConnectorModelImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.session.DeviceUnitModelImpl;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.adapter.internal.OsgiServiceRegUtil;
import com.velnenor.cs.ma.fc.core.adapter.logger.LogController;
import com.velnenor.cs.ma.fc.core.adapter.logger.PrintPropertiesUtil;
import com.velnenor.cs.ma.fc.core.adapter.login.CoreUserRegistratorImpl;
import com.velnenor.cs.ma.fc.core.adapter.preferences.AdapterPreferences;
import com.velnenor.cs.ma.fc.core.adapter.product.ProductRepoFactory;
import com.velnenor.cs.ma.fc.core.adapter.product.ProductRepoService;
import com.velnenor.cs.ma.fc.core.adapter.securitystate.SecurityStateService;
import com.velnenor.cs.ma.fc.core.adapter.securitystate.SecurityStateServiceImpl;
import com.velnenor.cs.ma.fc.core.adapter.util.RunnableWorkerImpl;
import com.velnenor.cs.ma.fc.core.appsynch.ApplicationSyncher;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.network.NetworkTestURL;
import com.velnenor.cs.ma.fc.core.network.DownloadConfigurator;
import com.velnenor.cs.ma.fc.core.product.ProductSynchronizer;
import com.velnenor.cs.ma.fc.core.securitystate.SecurityStateSynchronizer;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.startup.ApplicationCloser;
import com.velnenor.cs.ma.fc.core.startup.ApplicationEnvironment;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.ma.fc.core.startup.EmmaServerEnvironment;
import com.velnenor.cs.ma.fc.core.startup.NGConfigurator;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.cs.ma.fc.domain.statistics.ClientEventProvider;
import com.velnenor.cs.ma.localstorage.factory.LocalStorageFactory;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma3.serviceclient.core.communication.CoreCloser;
import com.velnenor.cs.ma3.serviceclient.core.communication.PingUtil;
import com.velnenor.cs.ma3.serviceclient.core.login.LoginService;
import com.velnenor.cs.ma3.serviceclient.core.login.LoginServiceImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.localrepo.LocalServiceRepoFactory;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.DeviceSessionHandler;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.DeviceSessionHandlerFactory;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.network.connection.ConnectionTesterFactory;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.tracking.api.TrackingService;
import com.velnenor.swup.filesystem.FileSystemHelper;
import com.velnenor.swup.network.proxy.ProxyLoginDataProvider;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;
import com.velnenor.swup.ub.api.UBService;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Implementation class that handles things like start up and shut down of core.
 */
class CoreStarterImpl implements CoreStarter
{
    private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";

    private final ClientInfo aClientInfo;
    private final CoreCloser aCoreCloser;
    private final CoreUserRegistrator aUserRegistrator;
    private final OSGiServiceLookUp aOSGiServiceLookUp;
    private final LoggerInterface aLogger;
    private final RunnableWorkerImpl aEventWorker;
    private final LogController aLogCtrl;
    private final boolean aAllowProductUpdater;
    private final boolean aAllowSecurityStateUpdater;

    private boolean aIsCoreSessionEnded;

    private LoginContext aLoginContext;
    private CoreServicesImpl aCoreServicesImpl;
    private LocalStorageFactory aLocalStorageFactory;
    private DeviceSessionHandler aDeviceSessionHandler;

    private OrderedServiceRegistrationHolder aOrderedServiceRegHolder;

    private final List<ClientEventProvider> aOnSessionEndEventProviders = new ArrayList<>();

    /**
     * Constructor of the CoreStarterImpl.
     *
     * @param pClientInfo the client info to be used by the core
     * @param pAllowProductUpdater Whether or not Product Updater should start.
     * @param pAllowSecurityStateUpdater Whether or not Security State Updater should start.
     * @param pApplicationCloser the application closer to use
     * @param pOSGiServiceLookUp The interface to be used when looking up OSGi services.
     */
    CoreStarterImpl(ClientInfo pClientInfo,
                    boolean pAllowProductUpdater, boolean pAllowSecurityStateUpdater,
                    ApplicationCloser pApplicationCloser,
                    OSGiServiceLookUp pOSGiServiceLookUp)
    {
        // Client info is required at once because it is published through ClientInfoHelper and
        // read for logging setup below.
        if (pClientInfo == null)
        {
            throw new IllegalArgumentException("Client info must not be null.");
        }

        aClientInfo = pClientInfo;
        ClientInfoHelper.setClientInfo(aClientInfo);
        aIsCoreSessionEnded = false;
        aOSGiServiceLookUp = pOSGiServiceLookUp;

        aLogger = LoggingHandler.createLogger();

        boolean vUserInLogName = aClientInfo.isUserInLogName();

        aAllowProductUpdater = pAllowProductUpdater;
        aAllowSecurityStateUpdater = pAllowSecurityStateUpdater;

        aLogCtrl = new LogController(vUserInLogName);
        // The temp directory is checked before any services are registered. The result message is
        // logged only after the core closer is registered.
        String vInfoLog = ensureJvmTmpPathExists();
        aLogger.debug("System running");

        aCoreCloser = new CoreCloserImpl(pApplicationCloser);
        // The core closer is registered early so other services can close the application even if
        // later startup steps fail.
        aOSGiServiceLookUp.registerService(aCoreCloser, CoreCloser.class);

        aLogger.info(vInfoLog);

        aEventWorker = new RunnableWorkerImpl();

        UpdateApplicationHandlerService vUpdateApplicationHandlerService = getUpdateApplicationHandlerService();
        vUpdateApplicationHandlerService.setClientInfo(ClientInfoHelper.getClientInfo(),
                                                       new HttpFileDownloaderFactory());

        // When the application arguments ask for it, the update is run from the constructor,
        // before any login.
        CommandLineParser vParser = new CommandLineParser();
        vParser.parse(Platform.getApplicationArgs());
        if (vParser.isPerformUpdate())
        {
            vUpdateApplicationHandlerService.performUpdate();
        }

        aUserRegistrator = new CoreUserRegistratorImpl();
        aOSGiServiceLookUp.registerService(aUserRegistrator, CoreUserRegistrator.class);

        aOrderedServiceRegHolder = new OrderedServiceRegistrationHolder(aOSGiServiceLookUp);
    }

    /**
     * Returns a log message instead of logging, because the caller logs it later. If
     * java.io.tmpdir is unset or does not exist, it is pointed at the application's own temp path,
     * with a trailing separator added.
     */
    private String ensureJvmTmpPathExists()
    {
        String vTempPath = System.getProperty(JAVA_IO_TMPDIR);
        boolean vExists = false;
        if (vTempPath != null)
        {
            File vTempDir = new File(vTempPath);
            vExists = vTempDir.exists();
        }
        if (vExists)
        {
            return "The JVM temp file directory is: " + vTempPath;
        }
        else
        {
            String vNewTempPath = FileSystemHelper.getInstance().getTempPath() + File.separator;
            System.setProperty(JAVA_IO_TMPDIR, vNewTempPath);
            return "The JVM temp file directoy has been changed from: " + vTempPath + " to: " + vNewTempPath + " since it was not accessible.";
        }
    }

    /**
     * Starts the core before login: logs system information and generates a new session id.
     *
     * @return A LoginFactory that can be used to log in to the core.
     */
    @Override
    public LoginFactory startPreLogin()
    {
        aLogger.debug("-- Starting core --");

        aIsCoreSessionEnded = false;

        SystemInfoLogger vSysInfoLogger = new SystemInfoLogger(aClientInfo);
        vSysInfoLogger.logInfoAsync();

        LoginFactory vLoginFactory = new LoginFactoryImpl();

        // A new random session id is made on every pre-login start, so each login attempt gets its
        // own id.
        generateSessionId();

        return vLoginFactory;
    }

    private void generateSessionId()
    {
        // random sessionId for  NG client
        UUID vSessionId = UUID.randomUUID();
        final SessionProperties vSessionProperties = SessionProperties.getInstance();
        vSessionProperties.setNGSessionId(vSessionId.toString());

        aLogger.debug("Client Session ID: " + vSessionId.toString());

    }

    /**
     * Continues the core start up after login: sets up user logging, registers the user permissions
     * service and posts a user logged in event.
     * @param pLoginContext the login session used to log in the user.
     * @param pProgressMonitor used in synchronization to show progress on the products view.
     *
     * @throws IllegalArgumentException If the input is null.
     * @throws EmmaException If the starting of the core fails.
     */
    @Override
    public void startPostLogin(LoginContext pLoginContext,
                               ProgressMonitor pProgressMonitor) throws EmmaException
    {
        if (pLoginContext == null)
        {
            throw new IllegalArgumentException("Login context must not be null");
        }

        aLoginContext = pLoginContext;

        SessionProperties vSessionProps = SessionProperties.getInstance();
        String vUserName = vSessionProps.getUserName();

        try
        {
            // Set up separate logging for the user
            aLogCtrl.setUpLogging(vUserName);

            // Installs a global handler so that any uncaught exception in any thread is logged
            // with its thread, type, message and cause.
            Thread.setDefaultUncaughtExceptionHandler((pThread, pThrowable) -> aLogger.error(
                CoreAdapterErrorCodes.EC_B5_00F,
                "Uncaught exception from thread <" + pThread + ">; Throwable: " +
                    pThrowable.getClass().getCanonicalName() + "; Message: " +
                    pThrowable.getMessage() + "; Cause: " + pThrowable.getCause(),
                pThrowable));

            // Set up the user permission service
            if (aOSGiServiceLookUp.getService(UserPermissions.class) == null)
            {
                OsgiServiceRegUtil.registerService(vSessionProps.getUserPermissions(), UserPermissions.class);
                aLogger.debug("Registered UserPermissions service.");
            }

            CommunicationManager vCommunicationManager = getCommunicationManager();

            //print system information for debug purpose
            PrintPropertiesUtil.logProperties(vCommunicationManager.isOnline(true)); //force online check

            EventService vEventService = getEventService();
            vEventService.postEvent(new UserLoggedInEvent(vSessionProps.getUserName(),
                                                          FileSystemHelper.getInstance().getAppDataPath(),
                                                          ClientInfoHelper.getClientInfo()));
        }
        catch (Exception pException)
        {
            String vMessage = pException.getMessage();

            aLogger.error(CoreAdapterErrorCodes.EC_B5_003, "Error in post login: " + vMessage, pException);

            aCoreCloser.closeApplication(false, vMessage);

            IStatus vStatus = new Status(IStatus.ERROR, this.getClass().getName(), vMessage);
            throw new EmmaException(vStatus, vMessage);
        }
    }

    private EventService getEventService()
    {
        return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
    }

    private TrackingService getTrackingService()
    {
        return LookupServices.getService(this.getClass(), TrackingService.class);
    }

    /**
     * Synchronizes the services, products etc. with the server.
     *
     * @param pFileDownloaderFactory used to create a file downloader to be used to download
     *                               Automation and Product files.
     * @param pProgressMonitor used to monitor progress on the UI.
     *
     * @throws EmmaException If local storage does not contain products and security states.
     * @throws LSPermissionsOnlineException If online but security states sync can't continue.
     * @throws LSPermissionsOfflineException If offline and security states can't continue.
     *
     * @return The core services that can be used to control core.
     */
    @Override
    public CoreServices postLoginSynchronize(FileDownloaderFactory pFileDownloaderFactory,
                                             ProgressMonitor pProgressMonitor) throws EmmaException
    {
        // set up local storage directory for the user
        File vLocalStorageDir = new File(FileSystemHelper.getInstance().getAppDataPath() + File.separator
                                             + "localstorage" + File.separator
                                             + SessionProperties.getInstance().getUserName());

        // A failed mkdirs is only logged. Startup goes on, and any later failure comes from the
        // storage loads below.
        if (!vLocalStorageDir.exists() && !vLocalStorageDir.mkdirs())
        {
            String vErrMsg = "Failed to create application data directory: " + vLocalStorageDir;
            aLogger.error(CoreAdapterErrorCodes.EC_B5_015, vErrMsg);
        }

        aLocalStorageFactory = new LocalStorageFactory(vLocalStorageDir);

        //Product storage
        ProductStorage vLocalProdStorage = aLocalStorageFactory.getProductStorage();

        //Service storage
        LocalServiceStorage vLocalServiceStorage = aLocalStorageFactory.getServiceStorage();

        //Security state storage
        SecurityStateStorage vSecurityStateStorage = aLocalStorageFactory.getSecurityStateStorage();

        vLocalServiceStorage.setKeepIncompleteTime(PreferenceStorageProvider.getStorageService()
                                                                            .getLongValue(AdapterPreferences
                                                                                              .KEEP_INCOMPLETE_SERVICES));

        // The local product storage can throw an exception if it is corrupt. If so the error is logged.
        try
        {
            vLocalProdStorage.load();
        }
        catch (IOException pIOEx)
        {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_040, "Failed to load local products from eve (will clear local eve products) : " +
                pIOEx.getMessage(), pIOEx);
        }
        catch (IllegalArgumentException pIllegalArgumentException)
        {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_040, "Corrupt product object in local product database: " +
                pIllegalArgumentException.getMessage(), pIllegalArgumentException);
        }

        try
        {
            vLocalServiceStorage.load();
        }
        catch (IOException pIOEx)
        {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_002, "Failed to load local services from eve (will clear local eve services) : " +
                pIOEx.getMessage(), pIOEx);
        }

        try
        {
            vSecurityStateStorage.load();
        }
        catch (IOException pIOEx)
        {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_002, "Failed to load local security states : " +
                pIOEx.getMessage(), pIOEx);
        }

        // Synchronize local storage
        DownloadConfigurator vDownloadConfigurator = aOSGiServiceLookUp.getService(DownloadConfigurator.class);
        // Without a DownloadConfigurator the storages are never configured or synchronized, and
        // only the general emptiness check below decides whether startup goes on.
        if (null != vDownloadConfigurator)
        {
            vDownloadConfigurator.configure(pFileDownloaderFactory, vLocalProdStorage, vLocalServiceStorage,
                                            vSecurityStateStorage);

            CommunicationManager vCommunicationManager = getCommunicationManager();

            //Synchronize products and security states only if online
            boolean vOnline = vCommunicationManager.isOnline(false, false);
            // Online, the sync runs first and the storages are checked afterwards. Offline, only
            // what is already stored is checked. Each case throws its own exception type so the
            // caller can tell them apart.
            if (vOnline)
            {
                ProductSynchronizer vProductSyncher = aOSGiServiceLookUp.getService(ProductSynchronizer.class);
                SecurityStateSynchronizer vSecurityStateSynchronizer =
                    aOSGiServiceLookUp.getService(SecurityStateSynchronizer.class);
                vProductSyncher.synchronize(pProgressMonitor);
                vSecurityStateSynchronizer.synchronize();

                //Check if sync did nothing
                if (vSecurityStateStorage.isEmpty() || vLocalProdStorage.isEmpty())
                {
                    // Without security states and products we cant continue.
                    String vErrorMessage = "Sync performed. No local security states and/or products. "
                        + "Not possible to continue.";
                    aLogger.error(vErrorMessage);
                    IStatus vStatus = new Status(IStatus.ERROR,
                                                 this.getClass().getName(),
                                                 vErrorMessage);
                    throw new LSPermissionsOnlineException(vStatus, vErrorMessage);
                }
            }
            else
            {
                aLogger.info("We are offline! Sync of products and security states NOT performed.");

                //Check if local storage is good enough to continue
                if (vSecurityStateStorage.isEmpty() || vLocalProdStorage.isEmpty())
                {
                    // Without security states and products we cant continue.
                    String vErrorMessage = "No local security states and/or products available. "
                        + "Not possible to continue.";
                    aLogger.error(vErrorMessage);

                    IStatus vStatus = new Status(IStatus.ERROR,
                                                 this.getClass().getName(),
                                                 vErrorMessage);
                    throw new LSPermissionsOfflineException(vStatus, vErrorMessage);
                }
            }
        }

        // This check runs on every path, including when no DownloadConfigurator is registered and
        // no sync was tried. Startup always needs both security states and products in local
        // storage.
        if (vSecurityStateStorage.isEmpty() || vLocalProdStorage.isEmpty())
        {
            String vErrorMessage = "No local security states and/or products. Not possible to continue.";
            aLogger.error(vErrorMessage);

            IStatus vStatus = new Status(IStatus.ERROR, this.getClass().getName(), vErrorMessage);
            throw new EmmaException(vStatus, vErrorMessage);
        }

        // -- SESSION HANDLING
        aDeviceSessionHandler = DeviceSessionHandlerFactory.setupDeviceSessionHandler(aClientInfo);

        // -- Register the local storage as OSGi

        // At this point we can start registering services that are needed to set up all other
        // services in the OSGi environment.
        aOrderedServiceRegHolder.unregisterAll();
        // Storages are registered in a fixed order through the ordered holder before the core
        // services are built, because other OSGi services need them during setup.
        aOrderedServiceRegHolder.register(vLocalProdStorage, ProductStorage.class);
        aOrderedServiceRegHolder.register(vLocalServiceStorage, LocalServiceStorage.class);
        aOrderedServiceRegHolder.register(vSecurityStateStorage, SecurityStateStorage.class);

        // -- MA MODEL

        ConnectorModelImpl vConnectorModelImlp = new ConnectorModelImpl(aEventWorker);
        DeviceUnitModelImpl vDeviceUnitModelImpl = new DeviceUnitModelImpl(aEventWorker);
        MainUIModuleAdapter vUIModuleAdapter = new MainUIModuleAdapter(vConnectorModelImlp, vDeviceUnitModelImpl);

        // -- PRODUCT SYNCHRONIZER
        ProductRepository vProductRepo = ProductRepoFactory.createProductRepo(vLocalProdStorage);

        ProductRepoService vProductRepoService = ProductRepoFactory.createProductRepoService();
        vProductRepoService.setCurrentProductRepo(vProductRepo);
        vProductRepoService.setScheduledSynchronization(aAllowProductUpdater);

        // -- SECURITY STATE SYNCHRONIZER

        SecurityStateService vSecurityStateService = new SecurityStateServiceImpl();
        if (aAllowSecurityStateUpdater)
        {
            vSecurityStateService.enableSynchronization();
        }
        else
        {
            vSecurityStateService.disableSynchronization();
        }

        // -- LOCAL SERVICE REPO --

        LocalServiceRepo vLocalServiceRepo = LocalServiceRepoFactory.createLocalServiceRepo(
            vLocalServiceStorage);

        aCoreServicesImpl = new CoreServicesImpl(vConnectorModelImlp,
                                                 vDeviceUnitModelImpl,
                                                 vUIModuleAdapter,
                                                 vProductRepoService,
                                                 vSecurityStateService,
                                                 vLocalServiceRepo);

        //Register services to OSGi
        aCoreServicesImpl.createAndRegisterServices();

        // The event worker starts only after all services are registered, so queued model events
        // are not handled against a half-built core.
        aEventWorker.startWorking();

        return aCoreServicesImpl;
    }

    /**
     * Lets the caller set required parameters for the network communication. Offline detection
     * initialization is also done.
     *
     * @param pProxyLoginDataProvider used to set proxy settings. If no proxy configured, set to null.
     * @param pPublicArea passed on to the online check.
     * @param pSpecificProxySelector The proxy selector to be used if specific proxy server settings are set,
     *                               or null if the internal proxy handling should be used for network
     *                               communication.
     *
     * @return true if we have network connection to service
     */
    @Override
    public boolean configureNetwork(ProxyLoginDataProvider pProxyLoginDataProvider,
                                    boolean pPublicArea,
                                    ProxySelector pSpecificProxySelector)
    {
        // An empty value enables every HTTP auth scheme for proxy tunnels, so authenticating
        // proxies can be used for HTTPS.
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");

        CommunicationManager vCommunicationManager = getCommunicationManager();

        // With no selector given, the internal proxy service is configured from every registered
        // ProxyResolver. Otherwise the given selector becomes the JVM-wide default.
        if (pSpecificProxySelector == null)
        {
            aLogger.info("Using Emma internal proxy handling");
            List<ProxyResolver> vResolverServices = OsgiServiceRegUtil.getServices(ProxyResolver.class);
            ProxyResolver[] vResolvers = vResolverServices.toArray(new ProxyResolver[vResolverServices.size()]);

            ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
            vProxyService.configure(vResolvers);
            vProxyService.setProxyLoginDataProvider(pProxyLoginDataProvider);
        }
        else
        {
            aLogger.info("Using External proxy configuration: " + pSpecificProxySelector);
            ProxySelector.setDefault(pSpecificProxySelector);
        }

        // The server connection manager of the MA3 servlet server (user registration, new
        // passwords) finds that server alive by its answer to a ping.
        ServerConnectionManagerFactory.getInstance().configure(PingUtil::pingServer);

        // The cached online state is reset first, so the check reflects the new proxy settings.
        vCommunicationManager.resetOnlineCache();
        boolean vOnline = vCommunicationManager.isOnline(false, pPublicArea);

        // The UB service is optional; when it is registered, it is set up with the result of the
        // online check.
        getUBService()
            .ifPresent(pService -> pService.initializeService(vOnline));

        return vOnline;
    }

    /**
     * Lets the caller set required parameters for the network communication, as the other form
     * does; the server connection manager that the older parts of the program ask finds the server
     * alive by its answer at the test URL, in place of the servlet server's ping that the other
     * form sets.
     *
     * @param pTestURL the URL that the server answers with the expected text when it is alive
     * @param pProxyLoginDataProvider used to set proxy settings. If no proxy configured, set to null.
     * @param pPublicArea passed on to the online check.
     * @param pSpecificProxySelector The proxy selector to be used if specific proxy server settings are set,
     *                               or null if the internal proxy handling should be used for network
     *                               communication.
     *
     * @return true if we have network connection to service
     */
    @Override
    public boolean configureNetwork(NetworkTestURL pTestURL,
                                    ProxyLoginDataProvider pProxyLoginDataProvider,
                                    boolean pPublicArea,
                                    ProxySelector pSpecificProxySelector)
    {
        boolean vOnline = configureNetwork(pProxyLoginDataProvider, pPublicArea, pSpecificProxySelector);
        ServerConnectionManagerFactory.getInstance().configure(() -> ConnectionTesterFactory.getInstance()
            .getConnectionTester().testConnection(pTestURL.getUrl(), pTestURL.getMatchPattern()));
        return vOnline;
    }

    private CommunicationManager getCommunicationManager()
    {
        return LookupServices.getServiceFromBundle(this.getClass(), CommunicationManager.class);
    }

    /**
     * Deletes all information regarding a user from the local storages.
     *
     * @param pUserName The name of the user.
     */
    @Override
    public void deleteLocalProfile(String pUserName)
    {
        LoginService vLoginService = new LoginServiceImpl();
        vLoginService.deleteLocalProfile(pUserName);
    }


    /**
     * Ends the current Emma session.
     *
     * @param pClosedByEndUser True if the core session is ended by a user-initiated action,
     *                         false otherwise.
     * @param pIsWithServiceExec True if a service execution is currently running.
     */
    @Override
    public void endCoreSession(boolean pClosedByEndUser, boolean pIsWithServiceExec)
    {
        // Guards against running shutdown twice. CoreCloserImpl.closeApplication calls this
        // method, and startPostLogin calls that closer on failure, so several paths can reach
        // here. startPreLogin clears the flag so a new session can be ended again.
        if (aIsCoreSessionEnded) {
            aLogger.info("CoreSession already ended, ignoring call.");
            return;
        }
        // The flag is set before the tracking wait and the teardown, so a call made while shutdown
        // is still running returns at once.
        aIsCoreSessionEnded = true;

        // Wait a limited time for unsent tracking data to be sent
        final long maxTime = 30_000;
        final long epoch = System.currentTimeMillis();
        // Waits at most 30_000 ms for unsent tracking data, checking every 2000 ms, so shutdown is
        // delayed by up to about 32 seconds. The wait only starts if tracking is pending and a
        // forced online check succeeds, so offline shutdown is not delayed.
        if (getTrackingService().hasUnsentTracking() && getCommunicationManager().isOnline(true)) {
            while (getTrackingService().hasUnsentTracking() && (System.currentTimeMillis() - epoch) < maxTime) {
                try {
                    // An interrupt does not end the wait early; the loop keeps running until
                    // tracking is sent or the time limit passes.
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    // Do nothing;
                }
            }
        }

        aLogger.info("-- Shutting down core --");

        if (aDeviceSessionHandler != null)
        {
            aDeviceSessionHandler.applicationClosing(pClosedByEndUser, pIsWithServiceExec);
            aDeviceSessionHandler.storeOngoingExecutions();
        }

        ProductRepoService vProductRepoService = LookupServices.getService(this.getClass(),
                                                                           ProductRepoService.class);

        if (vProductRepoService != null)
        {
            //Nulls the current product repo but does not de-register the product repo service
            vProductRepoService.setCurrentProductRepo(null);
        }

        // Device management is stopped only if post-login sync finished; before that no core
        // services were created or registered.
        if (aCoreServicesImpl != null)
        {
            //Stop the device management
            getDeviceManagement().stop();

            //Unregisters the core services
            aCoreServicesImpl.unregisterServices();
        }

        //Nulls the core services
        aCoreServicesImpl = null;

        //Stops the event consuming
        if (aEventWorker != null)
        {
            aEventWorker.stop();
        }

        if (aLocalStorageFactory != null)
        {
            //Shuts down the local storage
            aLocalStorageFactory.shutdown();
        }

        //Unregister all remaining registered core stuff
        aOrderedServiceRegHolder.unregisterAll();

        // The events of the session's end are reported while the logger services still run
        for (ClientEventProvider vProvider : aOnSessionEndEventProviders)
        {
            for (ClientEvent vEvent : vProvider.getClientEvents())
            {
                aLogger.info("Session end event: " + vEvent);
            }
        }

        //Shutdown logger services
        LoggingHandler.shutdown();

        // Logout comes last and the context is cleared, so a second shutdown path never logs out
        // twice.
        if (aLoginContext != null)
        {
            aLoginContext.logout();
            aLoginContext = null;
        }
    }

    /**
     * @return The implementation of {@link ApplicationEnvironment}.
     */
    @Override
    public ApplicationEnvironment getApplicationEnvironment()
    {
        return new ApplicationEnvironmentImpl();
    }

    @Override
    public ApplicationSyncher createApplicationSyncher()
    {
        return new ApplicationSyncherImpl();
    }

    @Override
    public NGConfigurator getNGConfigurator()
    {
        return new NGConfiguratorImpl();
    }

    @Override
    public EmmaServerEnvironment getServerEnvironment()
    {
        return new EmmaServerEnvironmentImpl(getCommunicationManager());
    }

    @Override
    public void addOnSessionEndEventProvider(ClientEventProvider pProvider)
    {
        aOnSessionEndEventProviders.add(pProvider);
    }

    @Override
    public CoreUserRegistrator getUserRegistrator()
    {
        // Returns a new registrator on each call, not the instance registered with OSGi in the
        // constructor.
        return new CoreUserRegistratorImpl();
    }

    private UpdateApplicationHandlerService getUpdateApplicationHandlerService()
    {
        return LookupServices.getServiceFromBundle(this.getClass(), UpdateApplicationHandlerService.class);
    }

    private Optional<UBService> getUBService()
    {
        return Optional.ofNullable(
            LookupServices.getServiceFromBundle(this.getClass(), UBService.class));
    }

    private final class CoreCloserImpl implements CoreCloser
    {
        private final ApplicationCloser aAppCloser;

        private CoreCloserImpl(ApplicationCloser pAppCloser)
        {
            aAppCloser = pAppCloser;
        }

        @Override
        public void closeApplication(boolean pDeleteUserData, String pEndUserMessage)
        {
            // The user name is read before endCoreSession runs, because shutdown logs the user out
            // and the name must still be known when the profile is deleted.
            String vUserName = null;
            if (pDeleteUserData)
            {
                SessionProperties vSessionProperties = SessionProperties.getInstance();
                vUserName = vSessionProperties.getUserName();
            }

            // The session is ended before the local profile is deleted, so the local storages are
            // shut down and services unregistered before the user's data is removed.
            endCoreSession(false, false);

            if (pDeleteUserData)
            {
                deleteLocalProfile(vUserName);
            }

            // The application closer may be null; the core session is still ended in that case,
            // but the shutdown request is skipped.
            if (aAppCloser != null)
            {
                aAppCloser.shutdownRequired(pEndUserMessage);
            }
        }
    }

    private DeviceManagement getDeviceManagement()
    {
        BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass())
                                                    .getBundleContext();
        // If no DeviceManagement service is registered, the reference is null, and the call below
        // fails.
        ServiceReference<DeviceManagement> vServiceReference = vBundleContext.getServiceReference(DeviceManagement.class);
        return vBundleContext.getService(vServiceReference);
    }

    @Override
    public void closeApplication(String pMessage)
    {
        aCoreCloser.closeApplication(false, pMessage);
    }
}
