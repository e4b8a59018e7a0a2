package com.velnenor.cs.ma.fc.domain.filedownload.http;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.concurrent.NamedThreadFactory;
import com.velnenor.cs.generic.filedownload.AbstractFileDownloader;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloadUtil;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.security.Signature;
import com.velnenor.cs.generic.stream.IncreaseProgressInputStream;
import com.velnenor.cs.generic.timeout.TimeoutMonitor;
import com.velnenor.cs.ma.fc.domain.filedownload.http.parts.FilePartDownloader;
import com.velnenor.cs.ma.fc.domain.internal.FCDomainErrorCodes;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a file as parallel parts, retries whole attempts under a DownloadRetryStrategy, then
 * joins the parts into the destination file, checks the checksum and, if one is given, the SHA-256
 * signature.
 */
public abstract class AbstractHttpFileDownloader extends AbstractFileDownloader
    implements HttpFileDownloaderCallback {

  /** The logger instance. */
  protected static final LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * This is the retry strategy that will retry the download if it fails with
   * any kind of network problem. This strategy will be consulted, to determine
   * if we should retry downloading the file.
   */
  protected final DownloadRetryStrategy aRetryStrategy;

  protected static final String EXPECTED_CONTENT_TYPE = "application/octet-stream";

  /**
   * Used to update the HTTP download statistics.
   */
  private final HttpDownloadStatistics aDownloadStats;

  private ExecutorService aExecutorPool;
  private final int aDownloadWorkers;
  private Exception aException;
  private final BytesToProgress aUnpackBytesToProgress;
  private final Set<Path> aPublicKeyPaths;

  public AbstractHttpFileDownloader(DownloadableFileInfo pDownloadInfo, File pDestFile, ProgressMonitor pProgressMonitor,
                                    TimeoutMonitor pTimeoutMonitor,
                                    DownloadRetryStrategy pRetryStrategy, HttpDownloadStatistics pDownloadStats,
                                    int pDownloadWorkers, Set<Path> pPublicKeyPaths,
                                    CommunicationClient pCommunicationClient) {
    super(pDownloadInfo, pDestFile, pProgressMonitor, pTimeoutMonitor, pCommunicationClient);

    BytesToProgressFactory vBytesToProgressFactory = new BytesToProgressFactory(pProgressMonitor, pDownloadInfo);
    aBytesToProgress = vBytesToProgressFactory.getDownloadBytesToProgress();
    aUnpackBytesToProgress = vBytesToProgressFactory.getUnpackBytesToProgress();

    aRetryStrategy = pRetryStrategy;
    aDownloadStats = pDownloadStats;
    aDownloadWorkers = pDownloadWorkers;
    aPublicKeyPaths = pPublicKeyPaths;
    aLogger.debug("Using " + pDownloadWorkers + " parallel threads to download file: " + pDestFile.getName());
  }

  @Override
  public void download() throws IOException {
    // A signature that cannot be checked fails at once, before any bytes are fetched or any retry
    // is counted.
    if (aDownloadInfo.getSha256Signature().isPresent() && aPublicKeyPaths.isEmpty()) {
      throw new IOException("There's no public key to verify signature of the file to download");
    }
    IOException vLastIoException = null;
    long vStartTime = System.currentTimeMillis();
    boolean vIsRunning = true;

    while (vIsRunning) {
      // Cleared on each attempt so that an error saved by the workers of the last attempt is not
      // thrown again.
      aException = null;
      checkCancellation();
      try {
        // Each attempt starts the byte count again from zero, because the size check at the end
        // compares against the full file size.
        setReadBytes(0);

        downloadFile();
        long vTotalTime = System.currentTimeMillis() - vStartTime;
        // The attempt count is the errors so far plus the one attempt that worked, so a first-try
        // success logs 1.
        String vLogEntry = createDownloadLogEntry(true, vTotalTime, aRetryStrategy.getTotalNbrErrors() + 1,
            aDownloadInfo.toString());
        aLogger.info(vLogEntry);
        aDownloadStats.downloaded(getTransferredBytes(), vTotalTime, aRetryStrategy.getTotalNbrErrors() + 1);
        return;
      } catch (IOException pIOException) {
        vLastIoException = pIOException;
        // This call also counts the error, so it must run exactly once per failed attempt, even
        // when no retry follows.
        vIsRunning = aRetryStrategy.isNewRetryAllowed();
        if (vIsRunning) {
          aLogger.error(FCDomainErrorCodes.EC_B9_008, "Trying download again of: " + aDownloadInfo.toString() +
              " Error was: " +
              pIOException.getMessage(), pIOException);
          waitFor(aRetryStrategy.getTimeToWait());
        }
      }
    }

    long vTotalTime = System.currentTimeMillis() - vStartTime;
    String vLogEntry = createDownloadLogEntry(false, vTotalTime, aRetryStrategy.getTotalNbrErrors(),
        aDownloadInfo.toString());
    aLogger.info(vLogEntry);

    List<FilePartInfo> vFilePartList = aDownloadInfo.getFilePartList();

    // Only downloads that have parts are counted as failed in the statistics.
    if (!vFilePartList.isEmpty()) {
      aDownloadStats.downloadFailed();
    }

    throw new IOException("All attempts to download " + aDownloadInfo.toString() + " failed.", vLastIoException);
  }

  public void timedOut() {
    // Do nothing
  }

  @Override
  public String toString() {
    return toString("HttpFileDownloader");
  }

  @Override
  public synchronized void downloadFailed(Exception pException) {
    if (!(aException instanceof UserCanceledException)) {
      // If it's last save a UserCanceledException if there is such an exception.
      if (pException instanceof UserCanceledException) {
        aException = pException;
      } else if (aException == null) {
        aException = pException;
      }
    }
    aExecutorPool.shutdownNow();
  }


  protected abstract VerifiedDownloadProvider createVerifiedDownloadProvider(FilePartInfo pFilePartInfo);

  protected abstract VerifiedDownloadProvider createVerifiedDownloadProvider(DownloadableFileInfo pDownloadInfo);

  private void downloadFile() throws IOException, UserCanceledException {
    // A new pool is made for each attempt, because the pool of the last attempt was shut down.
    aExecutorPool = Executors.newFixedThreadPool(aDownloadWorkers, new NamedThreadFactory("filepartdownload"));

    List<FilePartInfo> vFilePartList = aDownloadInfo.getFilePartList();
    List<FilePartDownloader> vFilePartDownloaders = new ArrayList<FilePartDownloader>();

    //fire a new thread for each part and start them
    for (int vPartNbr = 0; vPartNbr < vFilePartList.size(); vPartNbr++) {
      final int vTmpPartNbr = vPartNbr;
      FilePartDownloader vFilePartDownloader =
          createFilePartDownloader(aCommunicationClient, vTmpPartNbr);
      vFilePartDownloaders.add(vFilePartDownloader);
      aExecutorPool.execute(vFilePartDownloader);
    }

    //wait for all threads to finish (before timeout) and exit
    try {
      aExecutorPool.shutdown();
      // If the wait runs out, the method goes on without an exception and the later size check
      // sees too few bytes.
      aExecutorPool.awaitTermination(7, TimeUnit.DAYS);
    } catch (InterruptedException e) {
      throw new IOException("Could not download file " + aDownloadInfo.getId() + " within 1 week!");
    }

    // Will only do something if the downloads were interrupted for some reason.
    throwUponError();

    //If download was a success
    if (getReadBytes() == aDownloadInfo.getSize()) {
      handleFileDownloaded(vFilePartList, vFilePartDownloaders);
      aLogger.debug(aDestFile.getName() + " downloaded successfully!");
    } else {
      // Throws IndexOutOfBoundsException when the part list is empty, so the null checks below
      // never see null from an empty list.
      FilePartDownloader vFirstWorker = vFilePartDownloaders.get(0);
      throw handleInvalidFileSize(vFirstWorker == null ? null : vFirstWorker.getFile(),
          aDownloadInfo.getSize(), vFirstWorker == null ? "" : vFirstWorker.getContentType());
    }
  }

  /**
   * Will collect all the downloaded parts of the file and assemble these to one file. Then the check-sum is validated
   *
   * @param pFilePartList       the amount of file parts downloaded by the workers
   * @param pFilePartDownloaders files parts that has been downloaded by the downloaders
   * @throws IOException if assembling fails, the file is corrupt or its signature could not be verified
   */
  private void handleFileDownloaded(List<FilePartInfo> pFilePartList,
      List<FilePartDownloader> pFilePartDownloaders)
      throws IOException {
    aLogger.info("All parts has been downloaded. Assembling these to one file...");
    VerifiedDownloadProvider vVerifiedDownloadProvider =
        createVerifiedDownloadProvider(aDownloadInfo);

    long vStartTime = System.currentTimeMillis();
    // 81920 bytes = 80 KiB copy buffer.
    byte[] vBuffer = new byte[81920];
    List<InputStream> vPartsInputStream = new ArrayList<InputStream>();
    // Parts are joined in list order, so part streams must be added by index to rebuild the bytes
    // in the right order.
    for (int vPartNbr = 0; vPartNbr < pFilePartList.size(); vPartNbr++) {
      vPartsInputStream.add(
              vVerifiedDownloadProvider.getChecksumInputStream(pFilePartDownloaders.get(vPartNbr).getFile()));
    }
    try (SequenceInputStream vSequenceInputStream = new SequenceInputStream(
            Collections.enumeration(vPartsInputStream));
         IncreaseProgressInputStream vIncreaseProgressInputStream = new IncreaseProgressInputStream(
             vSequenceInputStream,
             aUnpackBytesToProgress);
         OutputStream vDestStream = createOutputStream(false,
                 aDestFile)
    )
    {
      int vReadAmount;
      while ((vReadAmount = vIncreaseProgressInputStream
          .read(vBuffer, 0, vBuffer.length)) != -1) {
        // Could be out of space or the user could have stopped the download.
        checkCancellation();

        vDestStream.write(vBuffer, 0, vReadAmount);
      }
      // Fills any unpack progress left over from the truncating scale factors.
      aUnpackBytesToProgress.reportRemainingProgress();
    }
    long vAssemblingDuration = System.currentTimeMillis() - vStartTime;
    aLogger.debug("It took: " + (vAssemblingDuration / 1000) + " seconds to assemble the file from parts");
    // Delete the downloaded parts
    for (FilePartDownloader vPartDownloader : pFilePartDownloaders) {
      // Parts are deleted before the checksum is judged, so a corrupt result cannot be joined
      // again from the same parts.
      FileDownloadUtil.deleteFile(vPartDownloader.getFile());
    }

    // Read only after the whole stream has been consumed, because the checksum is built up while
    // the parts are read.
    if (!vVerifiedDownloadProvider.isValid()) {
      String vErrMsg = "The downloaded file was corrupt. Deleting local file: "
          + aDestFile.getPath();
      aLogger.error(FCDomainErrorCodes.EC_B9_002, vErrMsg);
      FileDownloadUtil.deleteFile(aDestFile);
      throw new IOException("Downloaded file was corrupt");
    }

    if (aDownloadInfo.getSha256Signature().isPresent()) {
      String vSignatureError = null;
      try {
        if (!Signature.verify(aDestFile.toPath(), aDownloadInfo.getSha256Signature().get(),
                aPublicKeyPaths, Signature.SignatureAlgorithm.SIGNATURE_ALGORITHM_SHA256)) {
          vSignatureError = "Could not verify signature for the file: " + aDestFile.getName();
          aLogger.error(FCDomainErrorCodes.EC_B9_011, vSignatureError);
        }
      } catch (SignatureException | InvalidKeyException | NoSuchProviderException
              | NoSuchAlgorithmException vSignatureException) {
        vSignatureError = "Error occured when validating signature for the file: " + aDestFile.getName()
                + ". Error message: " + vSignatureException.getMessage();
        aLogger.error(FCDomainErrorCodes.EC_B9_011, vSignatureError, vSignatureException);
      }
      // A false result and an exception from the check are both handled the same way: the file is
      // deleted and an IOException is thrown.
      if (vSignatureError != null) {
        FileDownloadUtil.deleteFile(aDestFile);
        throw new IOException("Signature failure");
      }
      aLogger.debug("The SHA-256 signature was correct...");
    }
  }

  /**
   * Creates a new {@link OutputStream}
   * <p/>
   * When the package cannot be created, this method does NOT wrap the exception.
   *
   * @param pResume false to enforce re-creation of the file, true if appending can be done.
   * @param pFile   the name of the file/package to download.
   * @return the new output stream.
   * @throws IOException if anything goes wrong on creating the stream.
   */
  public OutputStream createOutputStream(boolean pResume,
      File pFile)
      throws IOException {
    try {
      return FileDownloadUtil.createOutputStream(pResume, pFile);
    } catch (IOException vIOException) {
      aLogger.error(FCDomainErrorCodes.EC_B9_007, vIOException.getMessage(), vIOException);
      throw vIOException;
    }
  }

  private void throwUponError() throws UserCanceledException, IOException {
    // Throw UserCanceledException saved during download operation if any.
    if (aException instanceof UserCanceledException) {
      throw (UserCanceledException) aException;
    }
    if (aException instanceof IOException) {
      throw (IOException) aException;
    }
  }

  /**
   * Checks the returned content (if it seems to be HTML) and logs it. Then it logs the current error and returns an
   * exception with appropriate message.
   *
   * @param pFirstPart The first part downloaded by the first reader
   * @return an exception with a message as appropriate.
   */
  private IOException handleInvalidFileSize(File pFirstPart, long pExpectedLength, String pContentType) {
    // A null content type skips the HTML check; only a known, different type leads to a look at
    // the first part.
    if ((pContentType != null) && !EXPECTED_CONTENT_TYPE.equals(pContentType)) {
      aLogger.error(FCDomainErrorCodes.EC_B9_00F, "Content type is invalid: " + pContentType);
      try {
        if ((pFirstPart != null) && (HtmlFileChecker.isContentsHtml(pFirstPart))) {
          // If content-type is wrong AND the file contains HTML, that's probably the reason for the wrong size.
          aLogger.error(FCDomainErrorCodes.EC_B9_004, "Content is HTML: " +
                  HtmlFileChecker.getFirstCharacters(pFirstPart));
        }
      } catch (IOException pEx) {
        // An I/O error while reading the part takes the place of the size error.
        return pEx;
      }
    }

    String vErrMsg;

    // Determine the cause, and return to user
    if (getReadBytes() > pExpectedLength) {
      vErrMsg = "Too much data. Expected: " + pExpectedLength + " but got " + getReadBytes();
      aLogger.error(FCDomainErrorCodes.EC_B9_005, vErrMsg);
    } else {
      vErrMsg = "Not enough data. Expected: " + pExpectedLength + " but got " + getReadBytes();
      aLogger.error(FCDomainErrorCodes.EC_B9_006, vErrMsg);
    }

    return new IOException(vErrMsg);
  }


  private void waitFor(long pDelay) {
    long vMaxTime = pDelay + System.currentTimeMillis();

    // Sleeps in 300 ms steps so that a cancel is seen within about that time. An interrupt is
    // swallowed and the wait goes on.
    while (System.currentTimeMillis() <= vMaxTime) {
      // Could be out of space or the user could have stopped the download.
      checkCancellation();
      try {
        Thread.sleep(300);
      } catch (InterruptedException pInterruptedException) {
        // Ignore
      }
    }
  }

  /**
   * Creates a new {@link FilePartDownloader} for the provided part.
   *
   * @param pPartIndex the part to download.
   * @return the downloader for the part.
   */
  protected FilePartDownloader createFilePartDownloader(CommunicationClient pCommunicationClient,
                                                        int pPartIndex) {
    // The part info is fetched twice by the same index; both calls refer to the same part.
    FilePartInfo vFilePartInfo = aDownloadInfo.getFilePartList().get(pPartIndex);
    return new FilePartDownloader(pPartIndex, aDownloadInfo.getFilePartList().get(pPartIndex),
        createVerifiedDownloadProvider(vFilePartInfo),
        aDestFile, aRetryStrategy, aBytesToProgress, this, pCommunicationClient);
  }

  /**
   * Factory class that keeps track of different {@link BytesToProgress} instances.
   */
  private static class BytesToProgressFactory {

    /**
     * Download takes 90% of the work still left and unpacking takes 10%, so together they add up
     * to 1.0.
     */
    private static final double DOWNLOAD_FACTOR = 0.9;
    private static final double UNPACK_FACTOR = 0.1;
    private final ProgressMonitor aProgressMonitor;

    // Pre-calculate a ratio on the amount of work to actually perform.
    final double aCalculatedWorkFactor;

    BytesToProgressFactory(ProgressMonitor pProgressMonitor, DownloadableFileInfo pDownloadableFileInfo) {
      aProgressMonitor = pProgressMonitor;
      int vPreWorked = pProgressMonitor.getTotalWorked();
      long vTotalWork = BytesToProgress.bytesToWorkUnits(pDownloadableFileInfo.getSize());
      // Scales to the work not yet done before this download. For example, 1000 units in total
      // with 200 already worked gives 0.8. A size of zero units divides by zero and gives NaN or
      // infinity.
      aCalculatedWorkFactor = (double) (vTotalWork - vPreWorked) / (double) vTotalWork;
    }

    BytesToProgress getDownloadBytesToProgress() {

      return new BytesToProgress(aProgressMonitor) {
        @Override
        public synchronized void workedBytes(long pBytes) {
          // The cast truncates, so small reports can round down to zero work.
          super.workedBytes((long) ((double) pBytes * DOWNLOAD_FACTOR * aCalculatedWorkFactor));
        }
      };
    }

    BytesToProgress getUnpackBytesToProgress() {
      return new BytesToProgress(aProgressMonitor) {
        @Override
        public synchronized void workedBytes(long pBytes) {
          super.workedBytes((long) ((double) pBytes * UNPACK_FACTOR * aCalculatedWorkFactor));
        }
      };
    }
  }
}
