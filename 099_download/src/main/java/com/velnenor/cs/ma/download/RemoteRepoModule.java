/*
 * Supplies a Guice module that hands four externally created objects to an injector as fixed
 * instances, so classes the injector builds receive them by type. The constructor only stores the
 * references, and configure binds them when the injector is created; the file storage is taken
 * from the service storage at that point, so the service storage must not be null.
 */
package com.velnenor.cs.ma.download;

import com.google.inject.AbstractModule;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.localstorage.service.FileStorage;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.swup.communication.manager.CommunicationManager;

import org.eclipse.core.runtime.Platform;

/**
 * Guice module binding the dependencies of the remote repository services.
 * 
 */
class RemoteRepoModule extends AbstractModule {

    private final FileDownloaderFactory aFileDownloaderFactory;

    private final CommunicationManager aEssCommunicationManager;

    private final ProductStorage aProdStorage;

    // The service storage
    private final LocalServiceStorage aServiceStorage;

    RemoteRepoModule(final FileDownloaderFactory aFileDownloaderFactoryP,
            final CommunicationManager aEssCommunicationManagerP, final ProductStorage aProdStorageP,
            final LocalServiceStorage aServiceStorageP) {
        this.aFileDownloaderFactory = aFileDownloaderFactoryP;
        this.aEssCommunicationManager = aEssCommunicationManagerP;
        this.aProdStorage = aProdStorageP;
        this.aServiceStorage = aServiceStorageP;
    }

    @Override
    protected void configure() {
        Platform.getPreferencesService();
        // When the communication manager is null, its type is left without a binding.
        if (aEssCommunicationManager != null) {
            bind(CommunicationManager.class).toInstance(aEssCommunicationManager);
        }

        bind(FileDownloaderFactory.class).toInstance(aFileDownloaderFactory);
        bind(ProductStorage.class).toInstance(aProdStorage);
        bind(LocalServiceStorage.class).toInstance(aServiceStorage);
        // The file storage is read once, while the injector is built, and that same object is then
        // supplied for every FileStorage request.
        bind(FileStorage.class).toInstance(aServiceStorage.getLocalFileStorage());

    }
}
