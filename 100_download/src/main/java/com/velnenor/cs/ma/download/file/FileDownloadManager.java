package com.velnenor.cs.ma.download.file;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.concurrent.NamedThreadFactory;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceUtils;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.FileStorage;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class takes care of downloading blobs from download info objects.
 */
public class FileDownloadManager
    implements DownloadWorkDoneCallback {
    /**
     * Shared by all instances.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final FileDownloaderFactory aDownloaderFactory;

    private final FileStorage aFileStorage;

    // All the following maps keyed by FileContentId
    private final Map<FileContentId, FileDownloadWorker> aOngoingDownloadWorkers;
    /**
     * Holds the file info until downloadDone, which needs it to register the finished file with
     * storage.
     */
    private final Map<FileContentId, DownloadableEveFileInfo> aOngoingDownloadInfos;

    private final ExecutorService aExecutorPool;
    private final DependingDownloadCanceller aDependingDownloads;
    private final SecurityService aSecurityService;

    public FileDownloadManager(FileDownloaderFactory pFileDownloaderFactory, FileStorage pFileStorage) {
        aDownloaderFactory = pFileDownloaderFactory;
        aFileStorage = pFileStorage;
        aOngoingDownloadWorkers = new HashMap<>();
        aOngoingDownloadInfos = new HashMap<>();
        // Shared by every file set so cancelling one set does not stop content another set still
        // waits for.
        aDependingDownloads = new DependingDownloadCanceller();

        NamedThreadFactory vNamedThreadFactory = new NamedThreadFactory("filedownload");

        // Number of parallel threads
        aExecutorPool = Executors.newFixedThreadPool(5, vNamedThreadFactory);

        // Resolved once at construction; the key paths are read per new download.
        aSecurityService = LookupServices.getServiceFromBundle(getClass(), SecurityService.class);
    }

    /**
     * Downloads the given set of files and waits for the downloads to
     * complete.
     *
     * @param pFileInfos infos regarding the files to be downloaded
     * @param pOverallProgressMonitor progress monitor for the entire file set progress
     * @param pCommunicationClient service communication client
     * @throws DownloadFileException
     * @throws DiskSpaceException if there is not enough disk space
     */
    public void downloadFilesAndWait(
        List<DownloadableEveFileInfo> pFileInfos,
        ProgressMonitor pOverallProgressMonitor,
        CommunicationClient pCommunicationClient)
        throws DownloadFileException, DiskSpaceException
    {
        // Sizes are summed as long; work units as int.
        long vTotalSize = 0;
        int vTotalWork = 0;
        // Sum the sizes of the files that will be downloaded
        for (DownloadableEveFileInfo vFileInfo : pFileInfos) {
            Long vSize = vFileInfo.getSize();
            vTotalSize += vSize;
            vTotalWork += BytesToProgress.bytesToWorkUnits(vSize);
        }

        Optional<Path> vConfigurationAreaPath = DiskSpaceUtils.getConfigurationAreaPath();
        if (vConfigurationAreaPath.isPresent()) {
            // Require twice the total size of free space
            DiskSpaceUtils.checkDiskSpace(vTotalSize * 2, vConfigurationAreaPath.get());
        } else {
            aLogger.error("Could not check disk space. No configuration area found. Continuing anyway.");
        }

        // Set before any download starts so progress from the workers has a total to count
        // against.
        pOverallProgressMonitor.setWorkRemaining(vTotalWork);
        FileSetDownloadMonitor vFileSetMonitor =
            new FileSetDownloadMonitor(pOverallProgressMonitor, vTotalSize, aDependingDownloads);

        for (DownloadableEveFileInfo vFileInfo : pFileInfos) {
            downloadFile(vFileInfo, vFileSetMonitor, pCommunicationClient);
        }

        // Wait until the downloads of the set are completed
        vFileSetMonitor.waitForCompletion();
    }

    /**
     * Synchronized so the lookup of an ongoing worker and the registration of a new one cannot
     * interleave for the same content id.
     */
    public synchronized void downloadFile(
        DownloadableEveFileInfo pFileDownloadInfo,
        FileSetDownloadMonitor pDownloadMonitor,
        CommunicationClient pCommunicationClient)
    {
        FileContentId vFileContentId = pFileDownloadInfo.getContentId();
        FileDownloadWorker vDownloadWorker = aOngoingDownloadWorkers.get(vFileContentId);

        long vFileSize = pFileDownloadInfo.getSize();
        // Each caller gets its own progress monitor, even when the download is shared.
        ProgressMonitor vProgress = pDownloadMonitor.createDownloaderProgressMonitor(vFileSize);

        if (vDownloadWorker != null) {
            // The content is already being downloaded; attach to that worker.
            vDownloadWorker.addProgressMonitor(vProgress);

            aDependingDownloads.addWaiting(vFileContentId);
            // The true flag marks the worker as shared rather than owned by this set.
            pDownloadMonitor.addDownloadWorkerToWatch(vDownloadWorker, true);
            aLogger.debug("Content for " + vFileContentId + " is already being downloaded.");
        } else {
            // The destination file is created before the downloader, so a failure below leaves it
            // in place.
            File vDestFile = aFileStorage.createNewFile(vFileContentId);

            // Registered before the worker is submitted so a cancel racing with the start can
            // still find the monitor.
            aDependingDownloads.addNewDownloadWaiting(vFileContentId, vProgress);

            try {
                FileDownloader vFileDownloader =
                    aDownloaderFactory.createFileDownloader(
                        pCommunicationClient,
                        pFileDownloadInfo,
                        vDestFile,
                        vProgress,
                        aSecurityService.getUaPublicKeyPaths());

                Optional<String> vSession = aLogger.getSession();
                if (vSession.isPresent()) {
                    vDownloadWorker =
                        new FileDownloadWorkerImpl(vFileDownloader, vFileContentId, this, vSession.get());
                } else {
                    vDownloadWorker =
                        new FileDownloadWorkerImpl(vFileDownloader, vFileContentId, this);
                }

                pDownloadMonitor.addDownloadWorkerToWatch(vDownloadWorker, false);

                // Registered before execution so a concurrent request for the same id attaches
                // instead of starting a second download.
                aOngoingDownloadWorkers.put(vFileContentId, vDownloadWorker);

                // Put the worker into the file information map only if it will start downloading.
                aOngoingDownloadInfos.put(vFileContentId, pFileDownloadInfo);

                aLogger.debug("Submitted file download worker to pool: " + vDownloadWorker.getFileId());
                // The worker calls back into downloadDone, which needs the entries put above.
                aExecutorPool.execute(vDownloadWorker);
            } catch (IOException pIOException) {
                // A missing public key is a setup error, reported unchecked rather than as a
                // download failure.
                throw new IllegalStateException(
                        "Application not set up properly as the public key couldn't be resolved",
                        pIOException);
            }
        }
    }

    /**
     * Called from a worker when it has completed the download of a blob.
     * Responsible for removing the blob from the listing of ongoing downloads.
     * @param pId Blob identification
     * @param pResult the result of the download
     * @param pChecksum the checksum of the file
     * @param pSizeDownloadedFile Actual size of downloaded file
     */
    @Override
    public synchronized void downloadDone(
        FileContentId pId,
        DownloadResultType pResult,
        long pChecksum,
        long pSizeDownloadedFile)
    {
        // Runs on a worker thread; synchronized with downloadFile so a new request never attaches
        // to a worker that has just finished.
        aOngoingDownloadWorkers.remove(pId);

        DownloadableEveFileInfo vDownloadableFileInfo = aOngoingDownloadInfos.remove(pId);
        // Only a successful download is registered; a canceled or failed one may leave a partial
        // file, which is not a valid downloaded file.
        if (pResult == DownloadResultType.DOWNLOAD_SUCCESS && pSizeDownloadedFile > 0) {
            ServiceFileInfo vServiceFileInfo =
                new ServiceFileInfo(
                    vDownloadableFileInfo.getContentId(),
                    vDownloadableFileInfo.getFileId(),
                    vDownloadableFileInfo.getFileKeyString(),
                    vDownloadableFileInfo.getFileName(),
                    vDownloadableFileInfo.getVersion(),
                    vDownloadableFileInfo.getSize());
            aFileStorage.addFileInfo(vServiceFileInfo);
        }
    }
}
