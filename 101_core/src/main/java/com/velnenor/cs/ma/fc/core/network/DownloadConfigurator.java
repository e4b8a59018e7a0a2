/*
 * Declares a single configure hook that receives a FileDownloaderFactory together with the
 * product, local service and security state storages, so an implementation can set up the file
 * downloader from them.
 */
package com.velnenor.cs.ma.fc.core.network;

import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;

public interface DownloadConfigurator {

    /**
     * Configure the file downloader
     * @param pFactory
     * @param pProductStorage
     * @param pLocalServiceStorage
     * @param pSecurityStateStorage
     */
    void configure(final FileDownloaderFactory pFactory,
                   final ProductStorage pProductStorage,
                   final LocalServiceStorage pLocalServiceStorage,
                   SecurityStateStorage pSecurityStateStorage);
}
