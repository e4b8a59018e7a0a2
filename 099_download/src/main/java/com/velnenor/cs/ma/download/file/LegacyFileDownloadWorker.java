/*
 * Runs one blob download as a task, deriving the FileContentId from the downloadable file's id
 * rather than taking it as an argument. It downloads through the FileDownloader, computes a
 * content verification code for the destination file, and takes the expected checksum from the
 * file info. All of this is reported to the DownloadWorkDoneCallback in a finally block, so the
 * callback is invoked whatever the outcome; the terminated flag is set afterwards.
 */
package com.velnenor.cs.ma.download.file;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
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
class LegacyFileDownloadWorker implements FileDownloadWorker {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DownloadWorkDoneCallback aCallback;
    private final FileDownloader           aFileDownloader;

    private boolean                              aTerminated      = false;
    private DownloadWorkDoneCallback.DownloadResultType  aResult; //The result from the download operation.

    LegacyFileDownloadWorker(final FileDownloader fileDownloader, final DownloadWorkDoneCallback callback) {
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
        // Preset to failure so that an unchecked exception leaving the try is still reported as
        // DOWNLOAD_FAILED_UNKNOWN.
        aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_FAILED_UNKNOWN;
        final DownloadableFileInfo downloadableFileInfo = aFileDownloader.getDownloadableInfo();
        final String id = downloadableFileInfo.getId();
        // BlobSynchronizer's downloadDone removes the running entry under this id, so the parsed
        // value has to equal the FileContentId under which writeBlob registered the download.
        FileContentId fileContentId = FileContentId.parseFromFileName(id);
        long contentVersionCode = 0L;
        Long checksum = null;

        try {
            aFileDownloader.download();

            // Calculate the code describing the downloaded file's content.
            final File destinationFile = aFileDownloader.getDestinationFile();
            final ContentVerificationCodeCalculator verificationCodeCalculator =
                    new ContentVerificationCodeCalculator(destinationFile);
            contentVersionCode = verificationCodeCalculator.createContentVerificationCode();
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_SUCCESS;
            aLogger.debug("Finished downloading using: " + aFileDownloader);
            // Read only after success, so failed and canceled downloads report a null checksum and
            // a version code of 0.
            checksum = downloadableFileInfo.getChecksum();
        }
        catch(final IOException exception) {
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_FAILED_UNKNOWN;
            aLogger.error(CoreErrorCodes.EC_A3_03C, "Failed to download blob " + id + ": " + exception.getMessage(), exception);
        }
        catch (final UserCanceledException canceledException) {
            // A UserCanceledException from the downloader marks the result DOWNLOAD_ABORTED;
            // BlobSynchronizer then skips the database insert, as it does for any result other
            // than DOWNLOAD_SUCCESS.
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_ABORTED;
            aLogger.info("Download of blob " + id + " was canceled.");
        } finally {
            aCallback.downloadDone(fileContentId, aResult, checksum, contentVersionCode);
            aTerminated = true;
        }
    }

    @Override
    public DownloadWorkDoneCallback.DownloadResultType getDownloadResult() {
        return aResult;
    }
}
