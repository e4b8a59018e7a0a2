/*
 * Builds one HTTP file downloader per file, choosing its class by the file's checksum type. Every
 * downloader it builds gets the same statistics object, so getDownloadStats covers all downloads
 * made through one factory instance. Retry count, retry wait and connections per file are read
 * from DownloadConfiguration on each call, so preference changes reach only downloaders created
 * afterwards.
 */
package com.velnenor.cs.ma.fc.domain.filedownload.factory;

import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.filedownload.DownloadConfiguration;
import com.velnenor.cs.ma.fc.domain.filedownload.http.DownloadRetryStrategy;
import com.velnenor.cs.ma.fc.domain.filedownload.http.HttpDownloadStatistics;
import com.velnenor.cs.ma.fc.domain.filedownload.http.checksum.ChecksumHttpFileDownloader;
import com.velnenor.cs.ma.fc.domain.filedownload.http.md5.MD5HttpFileDownloader;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Implements a factory of HttpFileDownloaders and its collection of statistics.
 *
 */
public class HttpFileDownloaderFactory implements FileDownloaderFactory {

  /**
   * Created once in the constructor and passed by reference to each downloader, so their figures
   * accumulate in one place.
   */
  private final HttpDownloadStatistics aDownloadStats;

  public HttpFileDownloaderFactory() {
    aDownloadStats = new HttpDownloadStatistics();
  }

  public HttpDownloadStatistics getDownloadStats() {
    return aDownloadStats;
  }

  @Override
  public FileDownloader createFileDownloader(CommunicationClient pCommunicationClient,
                                             DownloadableFileInfo pDownloadInfo,
                                             File pDestFile, ProgressMonitor pProgressMonitor,
                                             Set<Path> pPathToPublicKeys) {

    // Rebuilt on every call from current preferences; with the preference defaults this gives 3
    // retries, a fixed 10 minutes passed as 600000 ms, and an 11000 ms wait between retries.
    final DownloadRetryStrategy vRetryStrategy = new DownloadRetryStrategy(DownloadConfiguration.getHttpDownloadRetries(),
                                                              TimeUnit.MINUTES.toMillis(10),
                                                              DownloadConfiguration.getHttpRetryWait());
    switch (pDownloadInfo.getChecksumType()) {
      case CHECKSUM_TYPE_NONE:
      // A file without a checksum falls through to the same downloader class as Adler-32.
      case CHECKSUM_TYPE_ADLER32:
        return new ChecksumHttpFileDownloader(pDownloadInfo,
                                              pDestFile,
                                              pProgressMonitor,
                                              vRetryStrategy,
                                              aDownloadStats,
                                              DownloadConfiguration.getHttpConnectionsPerFile(),
                                              pPathToPublicKeys,
                                              pCommunicationClient);
      // MD5 gets its own downloader class but the same arguments, including the shared statistics
      // and the per-file connection count.
      case CHECKSUM_TYPE_MD5:
        return new MD5HttpFileDownloader(pDownloadInfo,
                                         pDestFile,
                                         pProgressMonitor,
                                         vRetryStrategy,
                                         aDownloadStats,
                                         DownloadConfiguration.getHttpConnectionsPerFile(),
                                         pPathToPublicKeys,
                                         pCommunicationClient);
      // Any other checksum type fails here, when the downloader is created, before any transfer
      // starts.
      default:
        throw new IllegalStateException("Unrecognized checksum type: " +
                                        pDownloadInfo.getChecksumType().name());
    }
  }

  @Override
  public String toString() {
    // Fixed text; StrategicFileDownloader puts the factory's string into its message when a
    // factory yields no downloader.
    return "HttpFileDownloaderFactory";
  }

}
