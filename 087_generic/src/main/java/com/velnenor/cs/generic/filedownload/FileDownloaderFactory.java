package com.velnenor.cs.generic.filedownload;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

/**
 * Download manager factory provides interface for creating FileDownloaders.
 */
public interface FileDownloaderFactory {
    /**
     * Creates a FileDownlader.

     * @param pDownloadInfo  Information about downloadable file
     * @param pDestFile      Destination file to download to
     * @param pProgressMonitor Progress monitor for download progress
     * @return The implementation of FileDownlader
     */
    FileDownloader createFileDownloader(CommunicationClient pCommunicationClient, DownloadableFileInfo pDownloadInfo,
            File pDestFile, ProgressMonitor pProgressMonitor, Set<Path> pPaths);
}
