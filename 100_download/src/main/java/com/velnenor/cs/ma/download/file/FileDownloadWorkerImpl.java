/*
 * Runs one file download on a pool thread and reports how it ended. It calls the downloader,
 * checks the file length on disk against the expected size, and records a result type. A
 * successful download posts a downloaded event carrying the downloader used, the byte count and
 * the latest average speed. Once the try block starts, the finally block reports the content id,
 * result, checksum and current file length to the callback. Only after that does it mark the
 * worker terminated.
 */
package com.velnenor.cs.ma.download.file;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloadUtil;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ServiceDownloadedEvent;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

class FileDownloadWorkerImpl implements FileDownloadWorker {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final FileContentId aFileContentId;
    private final FileDownloader aFileDownloader;
    private final DownloadWorkDoneCallback aCallback;

    /**
     * Becomes true only as the last state change of run, after the callback has returned.
     */
    private boolean aTerminated;
    /**
     * Null until run starts, then holds the outcome of that run.
     */
    private DownloadWorkDoneCallback.DownloadResultType aResult;

    private final Optional<String> aSessionId;

    FileDownloadWorkerImpl(FileDownloader pFileDownloader, FileContentId pFileContentId,
        DownloadWorkDoneCallback pCallback) {
        // Passes a null session, which the other constructor turns into an empty Optional, so run
        // binds no logging session.
        this(pFileDownloader, pFileContentId, pCallback, null);
    }

    FileDownloadWorkerImpl(FileDownloader pFileDownloader, FileContentId pFileContentId,
        DownloadWorkDoneCallback pCallback, String pSessionId) {
        aFileContentId = pFileContentId;
        aTerminated = false;
        aFileDownloader = pFileDownloader;
        aCallback = pCallback;
        aResult = null;

        aSessionId = Optional.ofNullable(pSessionId);
    }

    @Override
    public String getFileId() {
        DownloadableFileInfo vDownloadableInfo = aFileDownloader.getDownloadableInfo();
        return vDownloadableInfo.getId();
    }

    @Override
    public boolean isTerminated() {
        return aTerminated;
    }

    @Override
    public void run() {
        // Binds this pool thread's logging to the submitting session, if any;
        // removeSessionBindings in finally undoes it so a reused thread keeps no binding.
        aSessionId.ifPresent(aLogger::bindToSession);

        // Default result, kept if an exception other than the two caught types escapes; the
        // finally block then reports this failure.
        aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_FAILED_UNKNOWN;

        // The cast needs the downloader's info to be a DownloadableEveFileInfo, which supplies the
        // expected size.
        DownloadableEveFileInfo vDownloadInfo = (DownloadableEveFileInfo) aFileDownloader.getDownloadableInfo();
        String vFileID = vDownloadInfo.getId();
        long vFileLength = 0L;

        File vDestFile = null;
        try {
            vDestFile = aFileDownloader.getDestinationFile();

            aFileDownloader.download();

            // A mismatch deletes the file and becomes an IOException; for example, 900 bytes on
            // disk against an expected 1000 gives DOWNLOAD_FAILED_UNKNOWN.
            vFileLength = vDestFile.length();
            if (vFileLength != vDownloadInfo.getSize()) {
                FileDownloadUtil.deleteFile(vDestFile);
                throw new IOException(String.format(
                        "Wrong size of downloaded file. Got: %d, Expected: %d",
                        vFileLength,
                        vDownloadInfo.getSize()));
            }

            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_SUCCESS;

            aLogger.debug("Finished downloading using: " + aFileDownloader);
            // -1 is sent in the event when no average download speed is available.
            long vDownloadSpeed = -1;
            if (FileDownloadUtil.getLatestAverageDownloadSpeed().isPresent()) {
                vDownloadSpeed = FileDownloadUtil.getLatestAverageDownloadSpeed().get().longValue();
            }

            String vUsedFileDownloader = aFileDownloader.getUsedFileDownloader();
            EventService vEventService = getEventService();
            // If no event service is found, the download still counts as successful.
            if (vEventService != null) {
                vEventService.postEvent(new ServiceDownloadedEvent(vUsedFileDownloader, vFileLength, vDownloadSpeed));
            }
        } catch (IOException pIOEx) {
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_FAILED_UNKNOWN;
            aLogger.error(
                CoreErrorCodes.EC_A3_03C,
                "Failed to download blob " + vFileID + ": " + pIOEx.getMessage(), pIOEx);
        } catch (UserCanceledException pUCEx) {
            // Cancellation through a progress monitor arrives as UserCanceledException and is
            // recorded as aborted rather than failed.
            aResult = DownloadWorkDoneCallback.DownloadResultType.DOWNLOAD_ABORTED;
            aLogger.info("Download of blob " + vFileID + " was canceled.", pUCEx);
        } catch (Exception pEx) {
            aLogger.error("Failed download of blob " + vFileID, pEx);
            // The finally block reports the default unknown failure before this exception
            // propagates.
            throw pEx;
        } finally {
            // The reported size is the destination file's current length, so a partial file gives
            // a smaller value and a missing file gives 0.
            aCallback.downloadDone(
                aFileContentId,
                aResult,
                vDownloadInfo.getAdlerChecksum(),
                vDestFile != null ? vDestFile.length() : 0);
            // Set after the callback, so a watcher that sees the worker terminated knows the
            // callback has already run.
            aTerminated = true;
            aLogger.removeSessionBindings();
        }
    }

    @Override
    public DownloadWorkDoneCallback.DownloadResultType getDownloadResult() {
        return aResult;
    }

    @Override
    public void addProgressMonitor(ProgressMonitor pProgressMonitor) {
        // Extra monitors let later requests for the same content follow this one download.
        aFileDownloader.addProgressMonitor(pProgressMonitor);
    }

    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }
}
