/*
 * Creates, registers and removes the adapter's core OSGi services and logs the current session
 * user in again. createAndRegisterServices builds the update procedure repository and other
 * implementations, and registers them together with the injected product repo, security state and
 * local service repo through an OrderedServiceRegistrationHolder; unregisterServices later undoes
 * this. reloginUser chooses an access path from the session's user type, logs in, then
 * resynchronizes products and security states with synchronizers found through the OSGi lookup,
 * posting a logout event when login or sync fails. The getters hand out the injected models, and
 * the update procedure repository exists only after registration.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;
import com.velnenor.cs.ma.devicecleanup.DeviceCleanup;
import com.velnenor.cs.ma.fc.core.adapter.devicesession.runner.DeviceSessionTracker;
import com.velnenor.cs.ma.fc.core.adapter.equipment.connector.ConnectorModelImpl;
import com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit.DeviceUnitConfigurationImpl;
import com.velnenor.cs.ma.fc.core.adapter.instruction.UpdateProcedureRepoImpl;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.adapter.login.EssDistServerConfig;
import com.velnenor.cs.ma.fc.core.adapter.product.ProductRepoService;
import com.velnenor.cs.ma.fc.core.adapter.securitystate.SecurityStateService;
import com.velnenor.cs.ma.fc.core.adapter.service.ServicePropertiesProviderImpl;
import com.velnenor.cs.ma.fc.core.adapter.tampered.TamperedDeviceDetectorImpl;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorModel;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnitConfiguration;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedureRepository;
import com.velnenor.cs.ma.fc.core.login.CredentialExpiredException;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.product.ProductSynchronizer;
import com.velnenor.cs.ma.fc.core.securitystate.SecurityStateSynchronizer;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.service.ServicePropertiesProvider;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.core.validate.TamperedDeviceDetector;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.ServiceExecutorFactory;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.ServiceExecutorFactoryImpl;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.IOException;

/**
 * Implementation of {@link CoreServices} for this adapter.
 *
 */
@SuppressWarnings("CyclomaticComplexity")
class CoreServicesImpl implements CoreServices {

    private final MainUIModuleAdapter aUIModuleAdapter;
    private final OSGiServiceLookUp aOsgiUtil;
    private final OrderedServiceRegistrationHolder aServiceRegHolder;
    private final DeviceUnitModel aDeviceUnitModel;
    private final ConnectorModelImpl aConnectorModel;
    private final ProductRepoService aProductRepoService;
    private final SecurityStateService aSecurityStateService;
    private final LocalServiceRepo aLocalServiceRepo;
    /**
     * Not final because it is created in createAndRegisterServices; it is null until that runs.
     */
    private UpdateProcedureRepository aUpdateProcedureRepo;

    private final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Constructor.
     *
     * @param pConnectorModel
     *          the connector model to use as a service
     * @param pDeviceUnitModel
     *          the device unit model
     * @param pMainUIModuleAdapter
     *          the main UI module adapter to use as a service
     * @param pProductRepoService
     *          the product repo handler to use as a service
     * @param pSecurityStateService
     *          the security state service to use as a service
     * @param pLocalServiceRepo
     *          the local service repo to use as a service
     */
    CoreServicesImpl(ConnectorModelImpl pConnectorModel,
                     DeviceUnitModel pDeviceUnitModel,
                     MainUIModuleAdapter pMainUIModuleAdapter,
                     ProductRepoService pProductRepoService,
                     SecurityStateService pSecurityStateService,
                     LocalServiceRepo pLocalServiceRepo) {
        aDeviceUnitModel = pDeviceUnitModel;
        aConnectorModel = pConnectorModel;
        aUIModuleAdapter = pMainUIModuleAdapter;
        aProductRepoService = pProductRepoService;
        aSecurityStateService = pSecurityStateService;
        aLocalServiceRepo = pLocalServiceRepo;
        // The same lookup serves both the registration holder and the synchronizer lookups during
        // relogin.
        aOsgiUtil = new OSGiServiceLookUpUtil(getClass());
        // Keeps every registration made through it, so unregisterServices can remove them all in
        // one unregisterAll call.
        aServiceRegHolder = new OrderedServiceRegistrationHolder(aOsgiUtil);
    }

    @Override
    public void createAndRegisterServices() {
        // A new repository is made on each call, so calling twice replaces the one
        // getUpdateProcedureRepository returns and registers a second instance.
        aUpdateProcedureRepo = new UpdateProcedureRepoImpl();

        // Register the product repo, security state and update procedure services
        aServiceRegHolder.register(aProductRepoService, ProductRepoService.class);
        aServiceRegHolder.register(aSecurityStateService, SecurityStateService.class);
        aServiceRegHolder.register(aUpdateProcedureRepo, UpdateProcedureRepository.class);
        // the local service repo
        aServiceRegHolder.register(aLocalServiceRepo, LocalServiceRepo.class);
        // ServicePropertiesProvider
        aServiceRegHolder.register(new ServicePropertiesProviderImpl(),
                ServicePropertiesProvider.class);

        //ServiceExecutorFactory
        ServiceExecutorFactoryImpl impl = new ServiceExecutorFactoryImpl();
        // Registered under the ServiceExecutorFactory interface, so lookups by that interface find
        // this implementation.
        aServiceRegHolder.register(impl, ServiceExecutorFactory.class);


        //DeviceManagementImpl
        DeviceSessionTracker vDeviceSessionTracker =
                new DeviceSessionTracker(aUIModuleAdapter);
        // Device management gets a session tracker built on the UI module adapter plus the
        // injected connector model.
        DeviceManagement vDeviceManagement =
                new DeviceManagementImpl(vDeviceSessionTracker, aConnectorModel);
        aServiceRegHolder.register(vDeviceManagement, DeviceManagement.class);

        // The device unit configuration, which the USB and device clean-up preference pages use,
        // and the clean-up it configures
        DeviceCleanup vDeviceCleanup = DeviceCleanup.getInstance();
        // The configuration wraps the shared DeviceCleanup singleton, so settings made through it
        // act on the same instance that is started below.
        aServiceRegHolder.register(new DeviceUnitConfigurationImpl(vDeviceCleanup), DeviceUnitConfiguration.class);
        // Cleanup starts only after its configuration service is registered.
        vDeviceCleanup.startDeviceCleanup();

        // The tampered device check of the identification asks for this
        aServiceRegHolder.register(new TamperedDeviceDetectorImpl(), TamperedDeviceDetector.class);
    }

    /**
     * Chooses the access path by user type in a fixed precedence: developer-world, then internal,
     * then alias, else "/restricted"; a user flagged as both internal and developer-world
     * therefore gets "/developer-world".
     */
    @Override
    public boolean reloginUser() {

        // get user name and password from current session
        SessionProperties vSessionProps = SessionProperties.getInstance();

        // restricted, internal, developer-world
        String vAccessPath = "/restricted";
        if (vSessionProps.isDeveloperWorldUser()) {
            vAccessPath = "/developer-world";
        } else if (vSessionProps.isInternalUser()) {
            vAccessPath = "/internal";
        } else if (vSessionProps.isAliasUser()) {
            // For alias users the path depends on the alias type and comes from the server config.
            vAccessPath = EssDistServerConfig.getAccessPath(
                    vSessionProps.getUserAlias().getUserAliasType());
        }

        aLogger.info("Performing a relogin of the user using access path: " + vAccessPath);
        // Delegates to the overload, so the same sync and logout handling applies.
        return reloginUser(vAccessPath);
    }

    /**
     * Returns true only when login and both resynchronizations succeed; the credentials are read
     * from the session singleton, not passed in.
     */
    @Override
    public boolean reloginUser(String pAccessPath) {
        // get user name and password from current session
        SessionProperties vSessionProps = SessionProperties.getInstance();

        // Login success and an expired password are tracked separately because an expired password
        // suppresses both the resync and the logout.
        boolean vLoginStatus = false;
        boolean vIsPasswordExpired = false;
        // login
        try {
            EssDistServerConfig vDist = new EssDistServerConfig();
            vDist.login(vSessionProps.getUserName(),
                    vSessionProps.getUserPassword(),
                    pAccessPath);
            // Reached only when login returned without throwing.
            vLoginStatus = true;
        } catch (CredentialExpiredException pEx) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_074,
                    "Failed to re-login user", pEx);
            // An expired password returns false without resynchronizing and without posting a
            // logout event.
            vIsPasswordExpired = true;
        } catch (LoginFailedException pEx) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_075,
                    "Failed to re-login user", pEx);
        } catch (IOException pEx) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_076,
                    "Failed to re-login user", pEx);
        }

        // Login successful, resynchronize products
        if (vLoginStatus && !vIsPasswordExpired) {
            // The && short-circuits: security states are synchronized only if the product resync
            // succeeded, and either failure turns the result false.
            vLoginStatus = reSynchronizeProducts() && synchronizeSecurityStates();
        }

        // Any failure other than an expired password, including rejected credentials, an IO error
        // or a failed sync, posts a full logout with cause NO_CONNECTION.
        if (!vLoginStatus && !vIsPasswordExpired) {
            // Login and/ or sync failed, logout user fully.
            getEventService().postEvent(new LogoutRequestEvent(true,
                                        LogoutRequestEvent.LogoutCause.NO_CONNECTION));
        }

        return vLoginStatus;
    }

    /**
     * Get the event service.
     *
     * @return the event service
     */
    private EventService getEventService() {
        // Looked up from this class's bundle on each call rather than cached.
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

    /**
     * Re-synchronize products from server.
     *
     * @return {@code true} if synchronization was successful, otherwise {@code false}
     */
    private boolean reSynchronizeProducts() {

        // Fetched fresh from the OSGi lookup on each relogin.
        ProductSynchronizer vProductSyncher =
                aOsgiUtil.getService(ProductSynchronizer.class);
        try {
            // Synchronizes with no progress reporting; an EmmaException turns into a false result
            // instead of propagating.
            vProductSyncher.synchronize(new NullProgressMonitor(), true);
            return true;
        } catch (EmmaException pEx) {
            // Both synchronization failures log the same error code and return false.
            aLogger.error(CoreAdapterErrorCodes.EC_B5_077,
                    "Failed to synchronize products after relogin", pEx);
        }
        return false;
    }

    /**
     * Synchronize security state groups and devices.
     *
     * @return true if the synchronization was successful, false otherwise
     */
    private boolean synchronizeSecurityStates() {

        SecurityStateSynchronizer vSecurityStateSynchronizer =
                aOsgiUtil.getService(SecurityStateSynchronizer.class);
        try {
            // Runs only after the products have synced, because the caller short-circuits.
            vSecurityStateSynchronizer.synchronize();
            return true;
        } catch (EmmaException pEx) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_077,
                    "Failed to synchronize security states after relogin", pEx);
        }
        return false;
    }

    @Override
    public ConnectorModel getConnectorModel() {
        // Returns the injected instance as the interface type.
        return aConnectorModel;
    }

    @Override
    public DeviceUnitModel getDeviceUnitModel() {
        return aDeviceUnitModel;
    }

    @Override
    public ProductRepository getProductRepository() {
        // Delegates on every call, so it reflects the repo that is current at call time.
        return aProductRepoService.getCurrentProductRepo();
    }

    @Override
    public DeviceUnitSessionRepo getDeviceUnitSessionRepo() {
        // The session repo is owned by the UI module adapter, not stored here.
        return aUIModuleAdapter.getDeviceUnitSessionRepo();
    }

    @Override
    public void unregisterServices() {
        // The injected services unregister themselves first, then the UI module adapter, then
        // every registration held by the holder.
        aProductRepoService.unregister();
        aSecurityStateService.unregister();
        aUIModuleAdapter.unregister();
        aServiceRegHolder.unregisterAll();
    }

    @Override
    public UpdateProcedureRepository getUpdateProcedureRepository() {
        // Null if createAndRegisterServices has not run.
        return aUpdateProcedureRepo;
    }
}
