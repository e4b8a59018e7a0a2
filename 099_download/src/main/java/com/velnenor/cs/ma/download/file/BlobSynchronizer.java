package com.velnenor.cs.ma.download.file;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.velnenor.cs.generic.concurrent.NamedThreadFactory;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps track of the downloading of tess-blob files. Keeps track of information about the file
 * during the downloading and stores the file information in the local database when the blob is
 * downloaded.
 */
@Singleton
public class BlobSynchronizer implements DownloadWorkDoneCallback {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final Map<FileContentId, RunningBlobInfo>   aRunningDownloads;
    private final DependingDownloadCanceller            aDependingDownloads;
    private final FileDownloaderFactory                 aDownloaderFactory;
    private final LocalBlobRepository                   aLocalBlobRepository;
    private final ExecutorService                       aBlobDownloadExecutorPool;
    private final LocalDbFacade                         aTessDb;

    @Inject
    BlobSynchronizer(final LocalBlobRepository localBlobRepository, final FileDownloaderFactory downloaderFactory,
                     final LocalDbFacade tessDb)
    {
        aDownloaderFactory        = downloaderFactory;
        aLocalBlobRepository      = localBlobRepository;
        aTessDb                   = tessDb;
        // Keyed by file content, so two DataFiles sharing content share one download; guarded by
        // this object's lock through the synchronized methods.
        aRunningDownloads         = new HashMap<FileContentId, RunningBlobInfo>();
        aDependingDownloads       = new DependingDownloadCanceller();
        // At most five blobs download at once; further workers queue in the pool.
        aBlobDownloadExecutorPool = Executors.newFixedThreadPool(5, new NamedThreadFactory("blobsynch"));
    }

    /**
     * Adds the file referred to by the DataFile-object to the local filesystem and registers this
     * change in the local database once the download is done.
     *
     * @param fileToWrite           The file to be written to the database.
     * @param fileDownloadable      Information about the file.
     * @param downloadProgress      Progress information about the downloading.
     */
    public synchronized void writeBlob(final DataFile fileToWrite, final DownloadableFileInfo fileDownloadable,
                                       final FileSetDownloadMonitor downloadProgress)
    {
        // If identical content is already being written we only need to keep track of the new file that needs to be
        // stored in the database.
        final long fileContentInfoId = fileToWrite.getFileContentInfoId();
        final FileContentId fileId = new FileContentId(fileContentInfoId);
        final RunningBlobInfo runningDownload = aRunningDownloads.get(fileId);
        // A download for the same content is already running: attach this DataFile to it so it is
        // stored in the database on completion, and watch the existing worker instead of starting
        // another.
        if (runningDownload != null) {
            final FileDownloadWorker downloadWorker = runningDownload.getDownloadWorker();
            downloadProgress.addDownloadWorkerToWatch(downloadWorker, true);
            aDependingDownloads.addWaiting(fileId);
            runningDownload.addDbFileInfo(fileToWrite);
            aLogger.debug("Content for " + fileId + " is currently being written. No need to write both...");
        } else {
            // Start downloading the file.
            if (aDownloaderFactory != null) {
                final File downloadLocation = aLocalBlobRepository.getNewFilePath(fileId);
                final ProgressMonitor downloaderProgress = downloadProgress
                        .createDownloaderProgressMonitor(fileDownloadable.getLength());
                // Registered before the worker is submitted so a running download can already be
                // tracked for cancelling.
                aDependingDownloads.addNewDownloadWaiting(fileId, downloaderProgress);
                final FileDownloader fileDownloader = aDownloaderFactory
                        .createFileDownloader(fileDownloadable, downloadLocation, downloaderProgress);

                // Start downloading the file.
                final FileDownloadWorker downloadWorker = new LegacyFileDownloadWorker(fileDownloader, this);

                final RunningBlobInfo runningBlobInfo = new RunningBlobInfo(downloadWorker);
                runningBlobInfo.addDbFileInfo(fileToWrite);
                // Must be in the map before execute, since the worker may finish and call
                // downloadDone, which removes this entry, at any time after submission.
                aRunningDownloads.put(fileId, runningBlobInfo);

                downloadProgress.addDownloadWorkerToWatch(downloadWorker, false);

                aLogger.debug("Submitted blob dowload worker to pool: " + downloadWorker.getFileId());
                // Runs on a pool thread; downloadDone needs this object's lock, so it waits until
                // writeBlob returns.
                aBlobDownloadExecutorPool.execute(downloadWorker);
            } else {
                throw new IllegalStateException("The BlobSynchronzier has to be configured with a " +
                                                "FileDownloaderFactory before it can be used.");
            }
        }
    }

    /**
     * Called from {@link FileDownloadWorker#run()} when the download is completed.
     */
    @Override
    public synchronized void downloadDone(final FileContentId id, final DownloadResultType downloadType, final Long checksum, final long contentVersionCode) {
        // Removed for every result, so a later writeBlob for the same content starts a fresh
        // download after a failure or abort.
        final RunningBlobInfo downloadInfo = aRunningDownloads.remove(id);
        aDependingDownloads.done(id);

        if (downloadType == DownloadResultType.DOWNLOAD_SUCCESS) {
            try {
                // One content download can back several DataFiles; each is inserted with the same
                // checksum and version code.
                for (DataFile dataFile : downloadInfo.getDataFiles()) {
                    aTessDb.insertFile(dataFile, checksum, contentVersionCode);
                }
            } catch (SQLException sqlException) {
                aLogger.error(CoreErrorCodes.EC_A3_041,
                              "Failed to store file information in local database: " + sqlException.getMessage(),
                              sqlException);
            }
            aLocalBlobRepository.addLocalFile(id);
        }
        // Wakes any thread waiting on this object for a download to finish.
        notifyAll();
    }

    /**
     * Creates an object used to monitor the progress when downloading multiple files.
     *
     * @param fileSetDownloadMonitor The monitor used to notify listeners about the overall
     *                               progress.
     * @param numberOfFilesToDownload The number of files in the file set.
     * @return An object for use to manage the communication with the progress monitor-interface.
     */
    public FileSetDownloadMonitor createFileSetDownloadMonitor(final ProgressMonitor fileSetDownloadMonitor,
                                                               final long numberOfFilesToDownload)
    {
        return new FileSetDownloadMonitor(fileSetDownloadMonitor, numberOfFilesToDownload, aDependingDownloads);
    }

    /**
     * Pairs one running download with every DataFile waiting on its content; a Set, so a DataFile
     * added twice is stored once.
     */
    static class RunningBlobInfo {
        private final FileDownloadWorker        aDownloadWorker;
        private final Set<DataFile>             aDataFiles;

        RunningBlobInfo(final FileDownloadWorker downloadWorker) {
            aDataFiles      = new HashSet<DataFile>();
            aDownloadWorker = downloadWorker;
        }

        void addDbFileInfo(final DataFile dataFile) {
            aDataFiles.add(dataFile);
        }

        FileDownloadWorker getDownloadWorker() {
            return aDownloadWorker;
        }

        Collection<DataFile> getDataFiles() {
            return aDataFiles;
        }
    }
}
