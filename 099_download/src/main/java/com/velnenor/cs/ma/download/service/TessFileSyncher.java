/*
 * Downloads the files from a given set that are missing from the local database or whose stored
 * content fails verification. synchFiles does all its work while holding the shared script read
 * lock. It first filters out the files that are already present and valid, then has
 * FileSynchHelper build the file and content calls. The ScriptResourceGetter executes those calls
 * before FileSynchHelper writes the returned blobs. That order matters, because the write step
 * reads results that only exist after the calls have been handled.
 */
package com.velnenor.cs.ma.download.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynchSecure;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.download.communication.ScriptResourceGetter;
import com.velnenor.cs.ma.download.file.BlobSynchronizer;
import com.velnenor.cs.ma.download.file.DownloadFileException;
import com.velnenor.cs.ma.download.internal.DownloadMessages;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.localdb.LocalDbRepoAccess;
import com.velnenor.cs.ma.fc.localdb.ScriptLock;
import com.velnenor.cs.ma.fc.localdb.blob.LocalFileVerifier;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Downloads the files that are not yet available locally, using a {@link ScriptResourceGetter}.
 */
class TessFileSyncher
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ScriptResourceGetter aScriptResourceGetter;
    private final BlobSynchronizer aBlobSyncher;
    private final LocalFileVerifier aFileVerifier;
    private final LocalDbFacade aLocalDb;

    TessFileSyncher(ScriptResourceGetter scriptResourceGetter, BlobSynchronizer blobSynchronizer, LocalDbFacade localDb)
    {
        aScriptResourceGetter = scriptResourceGetter;
        aBlobSyncher = blobSynchronizer;
        aLocalDb = localDb;
        // The verifier checks stored verification codes against the blob repository. The other
        // collaborators are stored without null checks.
        aFileVerifier = new LocalFileVerifier(LocalDbRepoAccess.getBlobRepo());
    }

    /**
     * Download the supplied files, using the previously supplied script resource getter.
     * 
     * @param dataFiles - the files that should be added and fetched from the server.
     * @throws Ma3ServerException if any error occurred.
     */
    void synchFiles(Collection<DataFileSynchSecure> dataFiles, ProgressMonitor progressMonitor)
        throws Ma3ServerException, UserCanceledException, DownloadFileException
    {
        // The read lock is held for the whole sync and released in the finally block, whether the
        // method returns early, is canceled or throws.
        ReentrantReadWriteLock.ReadLock lock = ScriptLock.getReadLock();
        lock.lock();
        try
        {
            // FileSynchHelper checks isCanceled before writing each file and throws
            // UserCanceledException, which leaves through the finally block.
            progressMonitor.setCancelable(true);

            List<DataFileSynchSecure> filesNeedingDownloads = new LinkedList<DataFileSynchSecure>();
            for (DataFileSynchSecure dataFile: dataFiles)
            {
                // A file is downloaded if it has no database entry or its verification code does
                // not match its local content.
                if (!isFileAvailableLocally(dataFile))
                {
                    filesNeedingDownloads.add(dataFile);
                }
            }

            if (filesNeedingDownloads.isEmpty())
            {
                aLogger.debug("All files already downloaded.");
                // This early return still unlocks through the finally block.
                return;
            }

            // A new helper is needed for each sync, because it accumulates calls, total size and
            // file count.
            FileSynchHelper fileCallHelper = new FileSynchHelper(aBlobSyncher);
            fileCallHelper.createFileCallArrayList(filesNeedingDownloads);
            progressMonitor.setTaskName(DownloadMessages.PreparingDownload);
            ArrayList<ServerCall_ServiceClient> calls = fileCallHelper.getCallArrayList();
            ServerCall_ServiceClient[] callsArray = new ServerCall_ServiceClient[calls.size()];
            // The count passed to synchronizeFiles is calls.size(), which equals the array length.
            calls.toArray(callsArray);

            aLogger.debug(
                "Using " + aScriptResourceGetter.getClass().getSimpleName() + " to synchronize "
                    + filesNeedingDownloads.size() + " file(s)");

            // Must run before synchronizeFiles, which reads getFiles and getDownloadInfo from
            // these executed calls.
            aScriptResourceGetter.handleCalls(callsArray);
            long fileDownloadSize = fileCallHelper.getDownloadSize();
            // The total is the sum of aFileContentLength over the files to download, as added up
            // in createFileCallArrayList. For example, two files of 1000 and 500 bytes give 1500
            // bytes, converted to work units.
            progressMonitor.setWorkRemaining(BytesToProgress.bytesToWorkUnits(fileDownloadSize));
            fileCallHelper.synchronizeFiles(callsArray, calls.size(), progressMonitor, fileDownloadSize);
        }
        finally
        {
            lock.unlock();
        }
    }

    boolean isFileAvailableLocally(DataFileSynch file) throws DataAccessException
    {
        try
        {
            if (aLocalDb.getFile(file) == null)
            {
                // Not in the local database, so it has to be downloaded.
                return false;
            }
            
            long fileContentVerificationCode = aLocalDb.getFileContentVerificationCode(file);
            FileContentId fileContentId = new FileContentId(file.getFileContentInfoId());
            // Compares the code stored in the database for this file with the blob content held
            // under its content id.
            return aFileVerifier.checkVerificationCodeOk(fileContentId, fileContentVerificationCode);
            
        }
        catch (SQLException e)
        {
            // A SQLException is rethrown as a DataAccessException and aborts the filtering loop in
            // synchFiles, with the lock still released by its finally block.
            throw new DataAccessException("Local DB is corrupt: " + e.getMessage(), e);
        }
    }
}
