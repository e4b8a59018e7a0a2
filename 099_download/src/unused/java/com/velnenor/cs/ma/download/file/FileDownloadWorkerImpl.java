/*
 * Runs one file download on a pool thread. It asks the FileDownloader to fill its destination
 * file, accepts the file only if its length matches the compressed or the uncompressed size, and
 * then computes a content verification code. Whatever the outcome, it reports to the
 * DownloadWorkDoneCallback in a finally block and only then marks itself terminated for pollers.
 */
package com.velnenor.cs.ma.download.file;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.FileDownloadUtil;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.domain.blob.ContentVerificationCodeCalculator;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.io.File;
import java.io.IOException;

/**
 * A file downloader worker is responsible for downloading a single file and
 * reporting the result to its callback when done.
 */
class FileDownloadWorkerImpl implements FileDownloadWorker {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final FileDownloader aFileDownloader;
    private final DownloadWorkDoneCallback aCallback;

    private final FileContentId aFileContentId;
    private boolean aTerminated;
    /**
     * Null until run starts, then always one of the enum values.
     */
    private DownloadWorkDoneCallback.DownloadResultType aResult;

    /**
     * Constructor.
     * @param fileDownload File Download Object
     * @param fileContentId File Content Identification
     * @param doneCallback called after job finished
     */
    FileDownloadWorkerImpl(FileDownloader fileDownload,
        FileContentId fileContentId,
        DownloadWorkDoneCallback doneCallback) {

        aFileContentId = fileContentId;
        aTerminated = false;
        aFileDownloader = fileDownload;
        aCallback = doneCallback;
        aResult = null;
    }

    @Override
    public String getFileId() {
        // The id comes from the downloader's downloadable info, not from aFileContentId;
        // FileSetDownloadMonitor parses it back into a FileContentId when cancelling.
        return aFileDownloader.getDownloadableInfo().getId();
    }

    @Override
    public boolean isTerminated() {
        return aTerminated;
    }

    @Override
    public void run() {
        // Presetting a failure means an unchecked exception, which neither catch handles, still
        // reaches the callback in finally as DOWNLOAD_FAILED_UNKNOWN.
        aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_FAILED_UNKNOWN;
        DownloadableEveFileInfo info = (DownloadableEveFileInfo) aFileDownloader.getDownloadableInfo();
        String methodName = info.getId();
        long fileHashCode = 0;
        long downloadedSize = 0;
        File fileDownloaded = null;
        try {
            fileDownloaded = aFileDownloader.getDestinationFile();
            aFileDownloader.download();
            downloadedSize = fileDownloaded.length();
            // Either size is accepted because the downloader may leave the file compressed or
            // uncompressed. For example, with 400 compressed and 1000 uncompressed, 700 bytes on
            // disk deletes the file and fails.
            if (downloadedSize != info.getCompressedSize() && downloadedSize != info.getUncompressedSize()) {
                FileDownloadUtil.deleteFile(fileDownloaded);
                throw new IOException(String.format(
                        "Wrong size of downloaded file. Got: %d, Expected: %d(compressed), or %d(uncompressed)",
                        downloadedSize, info.getCompressedSize(), info.getUncompressedSize()));
            }
            // Reached only after the size check passes; on any failure fileHashCode stays 0 in the
            // callback.
            fileHashCode = new ContentVerificationCodeCalculator(fileDownloaded).createContentVerificationCode();
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_SUCCESS;
            aLogger.debug("Finished downloading using: " + aFileDownloader);
        } catch (IOException e) {
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_FAILED_UNKNOWN;
            aLogger.error(CoreErrorCodes.EC_A3_03C, "Failed to download blob " + methodName + ": " + e.getMessage(), e);
            // The return still runs the finally block, so failures and cancels are reported as
            // well.
            return;
        } catch (UserCanceledException e) {
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_ABORTED;
            aLogger.info("Download of blob " + methodName + " was canceled.", e);
            return;
        } finally {
            FileDownloader.CompressedState compressedState = aFileDownloader.getDestFileCompressedState();
            // The length is read again here, so a file deleted by the size check reports 0 bytes.
            // A NOT_CHANGED compression state is passed as assumeChecksumOk.
            aCallback.downloadDone(
                aFileContentId,
                aResult,
                info.getAdlerChecksum(),
                fileHashCode,
                compressedState == FileDownloader.CompressedState.UNCOMPRESSED,
                fileDownloaded != null ? fileDownloaded.length() : 0L,
                compressedState == FileDownloader.CompressedState.NOT_CHANGED);
            // Set after downloadDone returns, so a watcher sees the worker as finished only once
            // the callback has removed it from its ongoing maps.
            aTerminated = true;
        }
    }

    @Override
    public DownloadWorkDoneCallback.DownloadResultType getDownloadResult() {
        return aResult;
    }

}
