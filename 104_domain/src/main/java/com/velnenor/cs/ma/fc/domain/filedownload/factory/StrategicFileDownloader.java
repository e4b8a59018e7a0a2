package com.velnenor.cs.ma.fc.domain.filedownload.factory;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.AbstractFileDownloader;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.domain.filedownload.http.NonVerifiyingDownloadProvider;
import com.velnenor.cs.ma.fc.domain.filedownload.http.VerifiedDownloadProvider;
import com.velnenor.cs.ma.fc.domain.filedownload.http.checksum.ChecksumVerifiedDownloadProvider;
import com.velnenor.cs.ma.fc.domain.filedownload.http.md5.MD5VerifiedDownloadProvider;
import com.velnenor.cs.ma.fc.domain.internal.FCDomainErrorCodes;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Tries consecutive downloader-factories to download a file.
 *
 */
class StrategicFileDownloader extends AbstractFileDownloader {

  private static final LoggerInterface aLogger = LoggingHandler.createLogger();

  private final List<FileDownloaderFactory> aDownloaderFactories;
  private final CommunicationManager aCommunicationManager;
  private String aInfo;
  private String aUsedFileDownloader;
  private final Set<Path> aPublicKeyPaths;

  /**
   * Constructs an instance. (No downloads are started by this call.)
   *
   * @param pFileInfo - The file to download
   * @param pDestFile - The destination file where the downloaded content will be stored.
   * @param pDownloaderFactories - To be invoked in turn, until one of them is able to download
   *                               the file.
   * @param pProgressMonitor - The entity that will be notified of the progress
   *                           of the download.
   * @param pCommunicationManager  to report impacts to the network.
   * @param pPublicKeyPaths - the paths to the public keys used for signature verification.
   * @param pCommunicationClient - Communication resources.
   */
  StrategicFileDownloader(DownloadableFileInfo pFileInfo,
                          File pDestFile,
                          List<FileDownloaderFactory> pDownloaderFactories,
                          ProgressMonitor pProgressMonitor,
                          CommunicationManager pCommunicationManager,
                          Set<Path> pPublicKeyPaths,
                          CommunicationClient pCommunicationClient) {
    // No retry strategy is passed up; retries are left to the downloaders built by each factory.
    super(pFileInfo, pDestFile, pProgressMonitor, null, pCommunicationClient);
    this.aCommunicationManager = pCommunicationManager;
    this.aDownloaderFactories = pDownloaderFactories;
    this.aPublicKeyPaths = pPublicKeyPaths;
    // Kept for toString, so the description always tells how far the last attempt got.
    this.aInfo = "<Download not attempted>";
  }

  /**
   * Downloads the file with the first downloader that succeeds, unless a complete
   * local copy already exists.
   */
  @Override
  public void download() throws IOException, UserCanceledException {
    // A complete, valid local copy skips the network entirely and counts its full size as
    // progress.
    if (checkLocalFileComplete()) {
      aInfo = "<File already complete>";
      return;
    }

    for (FileDownloaderFactory vFactory : aDownloaderFactories) {
      // Checked before each factory so a cancel stops the loop between attempts, not in the middle
      // of one.
      checkCancellation();

      FileDownloader vFileDownloader = vFactory.createFileDownloader(aCommunicationClient, aDownloadInfo,
                                                                     aDestFile, aProgressMonitor,
                                                                     aPublicKeyPaths);
      // A factory may decline by returning null; the loop then moves on to the next factory.
      if (vFileDownloader == null) {
        aInfo = "No filedownloader from: " + vFactory;
        aLogger.debug(aInfo);
        continue;
      }
      aInfo = "Downloading using: " + vFileDownloader;
      try {
        vFileDownloader.download();
        aInfo = "Completed using: " + vFileDownloader;
        // Set only on success; stays null when the file was already complete or every attempt
        // failed.
        aUsedFileDownloader = vFileDownloader.getClass().getSimpleName();
        return;

      } catch (FileNotFoundException pFNFEx) {
        aLogger.debug("File downloader: " + vFileDownloader.getClass().getSimpleName()
            + " did not find the file: " + aDownloadInfo.getId(), pFNFEx);
        // Maybe another downloader has a valid file?
        continue;
      } catch (IOException pIoEx) {
        // Any other IO failure is logged and the next factory is tried; UserCanceledException is
        // not caught and ends the loop.
        aLogger.warn(FCDomainErrorCodes.EC_B9_000,
                     "File downloader: " + vFileDownloader.getClass().getSimpleName()
                         + " failed: " + pIoEx.getMessage(),
                     pIoEx);
        continue;
      }
    }
    // Also reached with an empty factory list, which gives "All 0 file downloaders failed".
    aInfo = "All " + aDownloaderFactories.size()
        + " file downloaders failed to retrieve the file: " + aDownloadInfo.getId();

    // Reports the failure to the communication manager before throwing.
    aCommunicationManager.isOnline(true);
    throw new IOException(aInfo);
  }

  /**
   * @return true if file exists and is complete.
   */
  boolean checkLocalFileComplete() {
    if (!aDestFile.exists()) {
      return false;
    }
    final long vExpectedFileSize = aDownloadInfo.getSize();
    // A size mismatch returns false without deleting, so a partial file is kept for a later
    // download.
    if (aDestFile.length() != vExpectedFileSize) {
      return false;
    }
    final Optional<byte[]> vMD5 = aDownloadInfo.getMD5Checksum();
    final VerifiedDownloadProvider vVerifiedDownloadProvider;
    switch (aDownloadInfo.getChecksumType()) {
      case CHECKSUM_TYPE_ADLER32:
        vVerifiedDownloadProvider =
            new ChecksumVerifiedDownloadProvider(aDownloadInfo.getAdlerChecksum());
        break;
      case CHECKSUM_TYPE_MD5:
        // MD5 type without an MD5 value falls back to no verification, which accepts any file of
        // the right size.
        vVerifiedDownloadProvider = vMD5.isPresent()
                                  ? new MD5VerifiedDownloadProvider(vMD5.get())
                                  : new NonVerifiyingDownloadProvider();
        break;
      default:
        vVerifiedDownloadProvider = new NonVerifiyingDownloadProvider();
        break;
    }
    try(InputStream vInputStream = vVerifiedDownloadProvider.getChecksumInputStream(aDestFile)) {
      // The whole file is streamed so that the provider can compute its checksum.
      StreamUtils.readToVoid(vInputStream, aDestFile.length());
      if (vVerifiedDownloadProvider.isValid()) {
        aBytesToProgress.workedBytes(vExpectedFileSize);
        return true;
      } else {
        // A file of the right size but with a wrong checksum is deleted so the next download
        // starts from scratch.
        boolean vDeleted = aDestFile.delete();
        if (vDeleted == false) {
          aLogger.debug("Failed to delete downloaded file with invalid checksum: {}", aDestFile);
        }
      }
    }
    catch (IOException pIe) {
      // An unreadable file is also deleted; a failed delete is only logged.
      boolean vDeleted = aDestFile.delete();
      if (vDeleted == false) {
        aLogger.debug("Failed to delete unreadable downloaded file: " +aDestFile, pIe);
      }
      return false;
    }

    return false;
  }

  /**
   * @return the class name of the used file downloader.
   */
  public String getUsedFileDownloader() {
    return aUsedFileDownloader;
  }

  /**
   * Nothing to stop here, because each inner downloader handles its own timeouts.
   */
  @Override
  public void timedOut() {
    // Nothing to do
  }

  @Override
  public String toString() {
    return "StrategicFileDownloader " + aInfo;
  }

}
