package com.velnenor.cs.ma.fc.domain.filedownload.factory;

import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

/**
* Produces a FileDownloader that tries one or several downloaders,
* produced by given parameters, until one of them successfully downloads the file.
*
*/
public class StrategicFileDownloaderFactory implements FileDownloaderFactory {
  private final List<FileDownloaderFactory> aDownloaderFactories;
  private final CommunicationManager aCommunicationManager;

  /**
   * Creates a factory producing a file downloader that
   * uses the downloaders produced by the given fileDownloaderFactories.
   *
   * @param pDownloaderFactories The list of fileDowloader factories that shall be used
   *                             to create as many file downloader as there are entries.
   * @param pCommunicationManager to report impacts to the network to.
   */
  public StrategicFileDownloaderFactory(
      List<FileDownloaderFactory> pDownloaderFactories,
      CommunicationManager pCommunicationManager) {
    super();
    // The list is stored as given, not copied, so later changes to it affect downloaders created
    // afterwards.
    aDownloaderFactories = pDownloaderFactories;
    aCommunicationManager = pCommunicationManager;
  }

  @Override
  public FileDownloader createFileDownloader(CommunicationClient pCommunicationClient,
                                             DownloadableFileInfo pFileInfo, File pDestFile,
                                             ProgressMonitor pProgressMonitor, Set<Path> pPublicKeyPaths) {
    // Every call returns a new downloader, but all of them share the same factory list and
    // communication manager.
    return new StrategicFileDownloader(pFileInfo, pDestFile, aDownloaderFactories,
                                       pProgressMonitor, aCommunicationManager, pPublicKeyPaths, pCommunicationClient);
  }
}
