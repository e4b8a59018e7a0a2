package com.velnenor.cs.ma.download.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynchSecure;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.download.communication.GetFileCall;
import com.velnenor.cs.ma.download.communication.GetFileContent2Call;
import com.velnenor.cs.ma.download.file.BlobSynchronizer;
import com.velnenor.cs.ma.download.file.DownloadFileException;
import com.velnenor.cs.ma.download.file.FileSetDownloadMonitor;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.util.ArrayList;
import java.util.Collection;

/* package */class FileSynchHelper
{
    /**
     * Builds the server call list for a file sync and later walks the answered calls, writing each
     * blob.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final ArrayList<ServerCall_ServiceClient> aCallArrayList;
    private final BlobSynchronizer aBlobSynchronizer;
    private long aTotalBlobSize;
    private int aNbrOfFiles;

    /* package */FileSynchHelper(BlobSynchronizer blobSynchronizer)
    {
        aBlobSynchronizer = blobSynchronizer;
        aCallArrayList = new ArrayList<ServerCall_ServiceClient>();
        aTotalBlobSize = 0;
        aNbrOfFiles = 0;
    }

    /* package */void createFileCallArrayList(Collection<DataFileSynchSecure> secureFiles)
    {
        // An empty collection adds no calls, and the size and count stay zero.
        if (secureFiles.size() > 0)
        {
            /* Create a getFileCall containing all the files. */
            GetFileCall getFileCall = new GetFileCall(secureFiles.toArray(new DataFileSynchSecure[0]));
            // Ordering rule relied on by synchronizeFiles: one GetFileCall comes first, then one
            // GetFileContent2Call per file in the same order as its file array.
            aCallArrayList.add(getFileCall);
            
            /* Create the call to getFileContent per file. */
            for (DataFileSynchSecure file : secureFiles)
            {
                GetFileContent2Call getBlobCall = new GetFileContent2Call(file);
                aCallArrayList.add(getBlobCall);
                // Sizes accumulate across repeated calls, as do the file count and the call list.
                aTotalBlobSize += file.aFileContentLength;
                aNbrOfFiles++;
            }
        }
    }

    /**
     * Gets a list of calls necessary to synchronize files from the server.<br>
     * <br>
     * <b>NOTE:</b> This method must be called after the method <i>createFileCallArrayList</i> has
     * finished. Otherwise the list will be empty.
     * 
     * @return an ArrayList of calls that must be handled by a ServerExecutor.
     */
    /* package */ArrayList<ServerCall_ServiceClient> getCallArrayList()
    {
        return aCallArrayList;
    }

    /**
     * This method should be called after all calls has been made to 'prepare' a file
     * synchronization. This method will first store the files ('settle' them) and then perform the
     * actual synchronization. This method is blocking as long as all files hasn't been synchronized
     * (i.e. downloaded).
     * 
     * @param calls an arrays of calls that has been synchronized from the server.
     * @param nbrOfCalls the number of calls in the array list.
     * @param progressMonitor the progress monitor.
     * @throws Ma3ServerException if any error occurred.
     */
    /* package */void synchronizeFiles(ServerCall_ServiceClient[] calls,
            int nbrOfCalls,
            ProgressMonitor progressMonitor,
            long fileDownloadSize) throws Ma3ServerException, DownloadFileException,
        UserCanceledException
    {
        FileSetDownloadMonitor fileSetDownloadMonitor = aBlobSynchronizer.createFileSetDownloadMonitor(progressMonitor,
            fileDownloadSize);

        try
        {
            int i = 0;
            while (i < nbrOfCalls)
            {
                ServerCall_ServiceClient call = calls[i];
                if (call instanceof GetFileCall)
                {
                    GetFileCall getFileCall = (GetFileCall) call;
                    int fileIndex = 0;
                    DataFile[] files = getFileCall.getFiles();
                    // Advances to the first content call; this reads past the array if a
                    // GetFileCall is the last call.
                    ServerCall_ServiceClient secondCall = calls[++i];
                    // The i < nbrOfCalls check ends the inner loop at the end of the array, since
                    // secondCall is not reassigned once i reaches calls.length.
                    while ((i < nbrOfCalls) && secondCall instanceof GetFileContent2Call)
                    {
                        if (progressMonitor.isCanceled())
                        {
                            throw new UserCanceledException("User canceled synchronization of files (FileSynchHelper).");
                        }

                        GetFileContent2Call getFileCknt2Call = (GetFileContent2Call) secondCall;
                        DownloadableFileInfo fileInfo = getFileCknt2Call.getDownloadInfo();
                        // The content call at offset k pairs with files[k], relying on the order
                        // set up in createFileCallArrayList.
                        aBlobSynchronizer.writeBlob(files[fileIndex], fileInfo, fileSetDownloadMonitor);
                        fileIndex++;
                        i++;
                        if (i < calls.length)
                        {
                            secondCall = calls[i];
                        }
                    }
                }
                else
                {
                    aLogger.warn(CoreErrorCodes.EC_A3_126,
                        "Encountered a ServerCall: " + call.getClass().getSimpleName()
                        + " during file sync handling when expecting GetFileCall.");
                    i++;
                }
            }

            // Blocks until the asynchronous blob writes finish; stop runs even on cancel or error.
            fileSetDownloadMonitor.waitForCompletion();
        }
        finally
        {
            fileSetDownloadMonitor.stop();
        }
    }

    /**
     * @return total size in bytes of files that are synched.
     */
    public long getDownloadSize()
    {
        return aTotalBlobSize;
    }

    /**
     * @return number of files that are synched.
     */
    public int getNbrOfFiles()
    {
        return aNbrOfFiles;
    }
}
