package com.velnenor.cs.ma.download.file;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.concurrent.NamedThreadFactory;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.service.ServiceFileInfo;
import com.velnenor.cs.ma.localstorage.service.FileStorage;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osgi.framework.FrameworkUtil;

/**
 * Main downloader work manager class that together with FileDownloadWorker instances
 * let you easily download a set of files with one operation.
 */
@Singleton
public class FileDownloadManager implements DownloadWorkDoneCallback {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final FileDownloaderFactory aDownloaderFactory;
    private final FileStorage aFileStorage;
    /**
     * Only one worker per content id runs at a time; later requests for the same id wait on it
     * instead of downloading again.
     */
    private final Map<FileContentId,FileDownloadWorker> aOngoingDownloadWorkers;
    /**
     * Holds the info for each ongoing download so downloadDone can build the stored file info.
     */
    private final Map<FileContentId, DownloadableEveFileInfo> aOngoingDownloadInfos;
    private final DependingDownloadCanceller aDependingDownloads;
    private final ExecutorService aExecutorPool;
    private final SecurityService aSecurityService;

    /**
     * Constructor.
     * @param downloaderFactory Download Handler
     * @param fileStorage Storage Service
     */
    @Inject
    FileDownloadManager(FileDownloaderFactory downloaderFactory,
        FileStorage fileStorage) {
        aDownloaderFactory = downloaderFactory;
        aFileStorage = fileStorage;
        aOngoingDownloadWorkers = new HashMap<FileContentId, FileDownloadWorker>();
        aOngoingDownloadInfos = new HashMap<FileContentId, DownloadableEveFileInfo>();
        aDependingDownloads = new DependingDownloadCanceller();
        // At most five files download in parallel across all file sets; further workers wait in
        // the pool queue.
        aExecutorPool = Executors.newFixedThreadPool(5, new NamedThreadFactory("filedownload"));
        // The security service is looked up through OSGi once, when the manager is built.
        aSecurityService = (SecurityService)
            new OSGiServiceLookUpUtil(FrameworkUtil.getBundle(getClass()).getBundleContext())
                .getService(SecurityService.class);
    }

    /**
     * Downloads the files that has been requested to be downloaded. This method
     * will wait for all files to be downloaded before finishing.
     * @param files files to download
     * @param mainMonitor monitor to get canceled status and update the progress
     * @throws UserCanceledException when user canceled download
     * @throws DownloadFileException when the download fails
     */
    public void downloadFilesAndWait(List<DownloadableEveFileInfo> files,
        ProgressMonitor mainMonitor)
        throws UserCanceledException, DownloadFileException {

        // Summed in bytes as a long so many large files do not overflow before the total is turned
        // into work units.
        long totalDownloadSize = 0;
        for (DownloadableEveFileInfo currFile : files) {
            totalDownloadSize += currFile.getCompressedSize();
        }

        mainMonitor.setWorkRemaining(BytesToProgress.bytesToWorkUnits(totalDownloadSize));
        FileSetDownloadMonitor monitor =
            new FileSetDownloadMonitor(mainMonitor, totalDownloadSize, aDependingDownloads);

        for (DownloadableEveFileInfo currFile : files) {
            // Each call only submits work or links to a running worker; all waiting happens in
            // waitForCompletion.
            downloadFile(currFile, monitor);
        }

        monitor.waitForCompletion();
    }

    /**
     * Downloads the file that has been requested to be downloaded. This method
     * will <code>not</code> wait for the file to be downloaded.
     * @param info file info object to download
     * @param monitor download monitor setup to handle progress for a group of
     *  files that needs to be downloaded together
     */
    public synchronized void downloadFile(DownloadableEveFileInfo info,
        FileSetDownloadMonitor monitor) {

        FileContentId contentId = info.getContentId();
        FileDownloadWorker workerOnFinish = aOngoingDownloadWorkers.get(contentId);
        if (workerOnFinish != null) {
            // This file set becomes one more user of the running download, so a cancel from one
            // set cannot stop it for the others.
            aDependingDownloads.addWaiting(contentId);
            monitor.addDownloadWorkerToWatch(workerOnFinish, true);
            aLogger.debug("Content for " + contentId + " is already being downloaded.");
        } else {
            File newFile = aFileStorage.createNewFile(contentId);
            ProgressMonitor downloaderProgressMonitor =
                monitor.createDownloaderProgressMonitor(info.getCompressedSize());

            // Registered before the worker exists so a cancel arriving early can still find the
            // monitor.
            aDependingDownloads.addNewDownloadWaiting(contentId,downloaderProgressMonitor);
            try {
                FileDownloader downloader =
                    aDownloaderFactory.createFileDownloader(info, newFile,
                        downloaderProgressMonitor,
                        Optional.ofNullable(aSecurityService.getPublicKeyPath()));
                FileDownloadWorker worker = new FileDownloadWorkerImpl(downloader, contentId, this);
                monitor.addDownloadWorkerToWatch(worker, false);
                // Put in the map before execution so a second request for the same id joins this
                // worker.
                aOngoingDownloadWorkers.put(contentId, worker);
                aOngoingDownloadInfos.put(contentId, info);
                aLogger.debug("Submitted file download worker to pool: " + worker.getFileId());
                aExecutorPool.execute(worker);
            } catch (IOException e) {
                // A public key path that cannot be resolved is treated as a setup error, not a
                // download failure.
                throw new IllegalStateException(
                    "Application not set up properly as the public key couldn't be resolved", e);
            }
        }
    }

    @Override
    public synchronized void downloadDone(FileContentId contentId,
        DownloadResultType resultType, long checksum, long secureHash,
        boolean isUncompressed, long bytesTransferred,
        boolean assumeChecksumOk) {

        // Removed on every result, so a later request for this id starts a new download.
        aOngoingDownloadWorkers.remove(contentId);
        DownloadableEveFileInfo info = aOngoingDownloadInfos.remove(contentId);

        // Stores file info only for a successful download that wrote bytes and changed the
        // compression state; a canceled or failed one may have left a partial file.
        if (resultType == DownloadResultType.DOWNLOAD_SUCCESS && bytesTransferred > 0 && !assumeChecksumOk) {
            ServiceFileInfo fileInfo =
                new ServiceFileInfo(info.getContentId(),
                    info.getFileId(),
                    info.getFileKeyString(),
                    info.getFileName(),
                    info.getVersion(),
                    info.getCompressedSize(),
                    info.getUncompressedSize(),
                    isUncompressed);

            aFileStorage.addFileInfo(fileInfo);
        }

    }
}
