/*
 * Runs one blob download as a task. It drives the given FileDownloader, computes a content
 * verification code for the written file, and reports the outcome to a DownloadWorkDoneCallback
 * together with the FileContentId supplied at construction. The result field starts null, becomes
 * DOWNLOAD_FAILED_UNKNOWN when run starts, and is replaced by DOWNLOAD_SUCCESS or DOWNLOAD_ABORTED
 * depending on how the download ends. isTerminated turns true only after the callback has
 * returned.
 */
package com.velnenor.cs.ma.download.file;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.domain.blob.ContentVerificationCodeCalculator;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.io.File;
import java.io.IOException;

/**
 * Handles downloading of a file using the {@link FileDownloader} given to it. Keeps track of the
 * {@link DownloadWorkDoneCallback} so that it can notify it when the download is done.
 */
class EveFileDownloadWorker implements FileDownloadWorker {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DownloadWorkDoneCallback aCallback;
    private final FileDownloader           aFileDownloader;
    private final FileContentId            aFileContentId;

    private boolean                            aTerminated;
    /**
     * Null until run is called, so getDownloadResult returns null before the task has started.
     */
    private DownloadWorkDoneCallback.DownloadResultType  aResult; //The result from the download operation.

    EveFileDownloadWorker(final FileDownloader fileDownloader, final FileContentId fileContentId, final DownloadWorkDoneCallback callback) {
        aFileContentId  = fileContentId;
        aTerminated     = false;
        aFileDownloader = fileDownloader;
        aCallback       = callback;
        aResult         = null;
    }

    @Override
    public String getFileId() {
        return aFileDownloader.getDownloadableInfo().getId();
    }

    @Override
    public boolean isTerminated() {
        return aTerminated;
    }

    @Override
    public void run() {
        // Preset to failure so that an unchecked exception escaping the try is still reported as
        // DOWNLOAD_FAILED_UNKNOWN through the finally block.
        aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_FAILED_UNKNOWN;
        final String id = aFileDownloader.getDownloadableInfo().getId();
        // Stays 0 unless the verification code is computed; this worker never assigns a checksum,
        // so the callback always receives null for it.
        long contentVersionCode = 0L;
        Long checksum = null;

        try {
            aFileDownloader.download();

            // Calculate the code describing the downloaded file's content.
            final File destinationFile = aFileDownloader.getDestinationFile();
            final ContentVerificationCodeCalculator verificationCodeCalculator =
                    new ContentVerificationCodeCalculator(destinationFile);
            contentVersionCode = verificationCodeCalculator.createContentVerificationCode();
            // DOWNLOAD_SUCCESS is set only after the download and the verification code have both
            // completed without throwing.
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_SUCCESS;
            aLogger.debug("Finished downloading using: " + aFileDownloader);
        }
        catch(final IOException exception) {
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_FAILED_UNKNOWN;
            aLogger.error(CoreErrorCodes.EC_A3_03C, "Failed to download blob " + id + ": " + exception.getMessage(), exception);
        }
        catch (final UserCanceledException canceledException) {
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_ABORTED;
            aLogger.info("Download of blob " + id + " was canceled.");
        } finally {
            // Runs on every exit path; the id passed is the one from the constructor, not one
            // derived from the downloader.
            aCallback.downloadDone(aFileContentId, aResult, checksum, contentVersionCode);
            aTerminated = true;
        }
    }

    @Override
    public DownloadWorkDoneCallback.DownloadResultType getDownloadResult() {
        return aResult;
    }
}
