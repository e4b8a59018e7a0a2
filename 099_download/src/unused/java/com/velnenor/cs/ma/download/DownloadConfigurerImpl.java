package com.velnenor.cs.ma.download;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.download.product.ProductSynchronizerImpl;
import com.velnenor.cs.ma.download.securitystate.SecurityStateSynchronizerImpl;
import com.velnenor.cs.ma.fc.core.network.DownloadConfigurator;
import com.velnenor.cs.ma.fc.core.product.ProductSynchronizer;
import com.velnenor.cs.ma.fc.core.securitystate.SecurityStateSynchronizer;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;

import org.osgi.framework.ServiceRegistration;

/**
 * The default implementation of {@link DownloadConfigurator}.
 * 
 */
public class DownloadConfigurerImpl implements DownloadConfigurator {

    /** An instance for registering and fetching OSGi services. */
    private final OSGiServiceLookUpUtil aOSGiLookUpUtil;

    /** The service reg for RemoteServiceRepo once registered. */
    private ServiceRegistration<?> aRemoteServiceRepoReg;
    /** The service reg for ProductSynchronizer once registered. */
    private ServiceRegistration<?> aProductSynchServiceReg;
    /** The service reg for SecurityStateSynchronizer once registered. */
    private ServiceRegistration<?> aSecurityStateSynchServiceReg;

    /**
     * Creates a new download configurer.
     * 
     * @param aOSGiLookUpUtilP
     *            the OSGi look up util.
     */
    public DownloadConfigurerImpl(final OSGiServiceLookUpUtil aOSGiLookUpUtilP) {
        aOSGiLookUpUtil = aOSGiLookUpUtilP;
        // Set to null as no services are registered yet.
        aRemoteServiceRepoReg = null;
        aProductSynchServiceReg = null;
        aSecurityStateSynchServiceReg = null;
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.ma.fc.core.network.DownloadConfigurator#configure(com.velnenor.cs.generic.filedownload.
     * FileDownloaderFactory, com.velnenor.cs.ma.client.api.product.ProductStorage,
     * com.velnenor.cs.ma.localstorage.service.LocalServiceStorage,
     * com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage)
     */
    @Override
    public void configure(final FileDownloaderFactory aFdf, final ProductStorage aProdStorage,
            final LocalServiceStorage aLocalStorage, final SecurityStateStorage aSecurityStatesStorage) {

        // Unregister if we already have registered a service previously.
        if (aRemoteServiceRepoReg != null) {
            // Each previous registration is withdrawn before new instances are built, so repeated
            // configure calls never leave two providers of the same service type registered at
            // once.
            aRemoteServiceRepoReg.unregister();
            // Cleared right away so that if a later step throws, the next configure call does not
            // unregister this stale registration a second time.
            aRemoteServiceRepoReg = null;
        }
        if (aProductSynchServiceReg != null) {
            aProductSynchServiceReg.unregister();
            aProductSynchServiceReg = null;
        }
        if (aSecurityStateSynchServiceReg != null) {
            aSecurityStateSynchServiceReg.unregister();
            aSecurityStateSynchServiceReg = null;
        }

        // Create injector
        final CommunicationManager ess = (CommunicationManager) aOSGiLookUpUtil
                .getService(CommunicationManager.class);
        // The communication manager can be null if the lookup finds nothing; RemoteRepoModule then
        // skips its binding rather than binding null.
        final RemoteRepoModule module = new RemoteRepoModule(aFdf, ess, aProdStorage, aLocalStorage);
        // A fresh injector is built on every configure call, so the services created below are new
        // objects tied to the storages passed in this time.
        final Injector injector = Guice.createInjector(module);

        // Create service instances
        final RemoteServiceRepo remoteServiceRepo = injector.getInstance(RemoteServiceRepoImpl.class);
        final ProductSynchronizer productSynchronizer = injector.getInstance(ProductSynchronizerImpl.class);
        // Built directly rather than through the injector, so it takes only the communication
        // manager and the security state storage.
        final SecurityStateSynchronizerImpl securityStateSynchronizer = new SecurityStateSynchronizerImpl(ess,
                aSecurityStatesStorage);

        // Register services
        aRemoteServiceRepoReg = aOSGiLookUpUtil.registerService(remoteServiceRepo, RemoteServiceRepo.class);
        // Registration order matches the order of unregistration above; all three fields stay null
        // until their own register call returns.
        aProductSynchServiceReg = aOSGiLookUpUtil.registerService(productSynchronizer, ProductSynchronizer.class);
        aSecurityStateSynchServiceReg = aOSGiLookUpUtil
                .registerService(securityStateSynchronizer, SecurityStateSynchronizer.class);
    }
}
