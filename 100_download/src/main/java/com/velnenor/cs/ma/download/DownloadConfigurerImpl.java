/*
 * Builds the download-side services and publishes them in the OSGi registry. configure first
 * unregisters whatever an earlier call registered. It then fetches the CommunicationManager from
 * the registry and wires a FileDownloadManager into a RemoteServiceRepoImpl. It also creates
 * product and security-state synchronizers that share the same CommunicationManager, and registers
 * all three services under their interface types. The three kept registrations are the only state,
 * so each call replaces the previous set rather than adding to it.
 */
package com.velnenor.cs.ma.download;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.download.file.FileDownloadManager;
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
 * Configuration class for setting up the download related OSGi services.
 *
 */
public class DownloadConfigurerImpl implements DownloadConfigurator {

    /**
     * Used both to look up the CommunicationManager and to register the built services; the
     * registration fields below hold what it returned so they can be withdrawn on the next
     * configure call.
     */
    private final OSGiServiceLookUpUtil aOSGiLookUpUtil;
    private ServiceRegistration<?> aRemoteServiceRepoReg;
    private ServiceRegistration<?> aProductSynchServiceReg;
    private ServiceRegistration<?> aSecurityStateSynchServiceReg;

    public DownloadConfigurerImpl(
            OSGiServiceLookUpUtil pOSGiLookUpUtil) {
        aOSGiLookUpUtil = pOSGiLookUpUtil;
        // All three registrations start empty, so the first configure call has nothing to
        // unregister.
        aRemoteServiceRepoReg = null;
        aProductSynchServiceReg = null;
        aSecurityStateSynchServiceReg = null;
    }

    @Override
    public void configure(FileDownloaderFactory pFileDownloaderFactory,
            ProductStorage pLocalProdStorage, LocalServiceStorage pLocalServiceStorage,
            SecurityStateStorage pSecurityStateStorage) {
        // Each earlier registration is unregistered and cleared before new instances are built, so
        // a repeated call does not leave the previous services published alongside the new ones.
        if (null != aRemoteServiceRepoReg) {
            aRemoteServiceRepoReg.unregister();
            aRemoteServiceRepoReg = null;
        }
        if (null != aProductSynchServiceReg) {
            aProductSynchServiceReg.unregister();
            aProductSynchServiceReg = null;
        }
        if (null != aSecurityStateSynchServiceReg) {
            aSecurityStateSynchServiceReg.unregister();
            aSecurityStateSynchServiceReg = null;
        }

        CommunicationManager vESSCommunicationManager = aOSGiLookUpUtil
                .getService(CommunicationManager.class);

        // The downloader writes through the local service storage's file storage, and this manager
        // is handed only to the remote service repository.
        FileDownloadManager pDownloadManager = new FileDownloadManager(
                pFileDownloaderFactory, pLocalServiceStorage.getLocalFileStorage());
        RemoteServiceRepo vRemoteServiceRepo = new RemoteServiceRepoImpl(pDownloadManager,
                pLocalServiceStorage, vESSCommunicationManager);
        ProductSynchronizer vProductSyncher = new ProductSynchronizerImpl(pLocalProdStorage,
                vESSCommunicationManager);
        SecurityStateSynchronizer vSecurityStateSynchronizer = new SecurityStateSynchronizerImpl(
                vESSCommunicationManager, pSecurityStateStorage);

        aRemoteServiceRepoReg = aOSGiLookUpUtil.registerService(vRemoteServiceRepo,
                RemoteServiceRepo.class);
        aProductSynchServiceReg = aOSGiLookUpUtil.registerService(vProductSyncher,
                ProductSynchronizer.class);
        aSecurityStateSynchServiceReg = aOSGiLookUpUtil.registerService(vSecurityStateSynchronizer,
                SecurityStateSynchronizer.class);
    }
}
