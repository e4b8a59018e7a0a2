/*
 * Base for downloaders that copy stream data into a destination file while keeping byte counters,
 * a last-activity time and progress in step. Subclasses must supply download() and
 * getUsedFileDownloader(), and can push each stream through transfer(), which for every chunk
 * checks cancellation, stamps the activity time, adds to both counters and reports the bytes to
 * progress. The counters and the activity time sit behind synchronized accessors, so reads from
 * other threads see current values. The timeout monitor holds this object between
 * startTimeoutable() and stopTimeoutable(), and createDownloadLogEntry() builds its summary from
 * the transferred count.
 */
package com.velnenor.cs.generic.filedownload;

import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.timeout.TimeoutMonitor;
import com.velnenor.cs.generic.timeout.Timeoutable;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Abstract class for FileDownloader.
 */
public abstract class AbstractFileDownloader implements FileDownloader, FileDownloaderCallback, Timeoutable {
    /**
     * Chunk size for transfer(): 80 * 1024 = 81920 bytes per read.
     */
    protected static final int BUFFERSIZE = 80 * 1024;
    protected final File aDestFile;
    protected final DownloadableFileInfo aDownloadInfo;
    protected final ProgressMonitor aProgressMonitor;
    protected BytesToProgress aBytesToProgress;
    protected final TimeoutMonitor aTimeoutMonitor;
    /**
     * Unlike aTransferedBytes, this count can be overwritten through setReadBytes() and raised
     * through the public addReadBytes() callback, so the two counts can differ.
     */
    private long aReadNumberOfBytes;
    private long aLastActionTime;
    /**
     * Grows only inside transfer() and is never reset, so it adds up every transfer() call made on
     * this instance.
     */
    private long aTransferedBytes;
    protected CommunicationClient aCommunicationClient;

    /**
     * Creates AbstractFileDownloader.
     *
     * @param pDownloadInfo  Information about downloadable file
     * @param pDestFile      Destination file to download to
     * @param pProgressMonitor Progress monitor for download progress
     * @param pTimeoutMonitor Monitors timeout of download
     * @param pCommunicationClient Client to use
     */
    protected AbstractFileDownloader(final DownloadableFileInfo pDownloadInfo, final File pDestFile,
            final ProgressMonitor pProgressMonitor, final TimeoutMonitor pTimeoutMonitor,
            CommunicationClient pCommunicationClient) {
        super();
        aDownloadInfo = pDownloadInfo;
        aDestFile = pDestFile;
        aProgressMonitor = pProgressMonitor;
        aBytesToProgress = new BytesToProgress(aProgressMonitor);
        aReadNumberOfBytes = 0;
        aTransferedBytes = 0;
        aTimeoutMonitor = pTimeoutMonitor;
        aCommunicationClient = pCommunicationClient;
    }

    /**
     * Checks whether local file already exists.
     *
     * @return true if local file already exists
     */
    protected boolean localFileExists() {
        // True only for a non-empty file no longer than the expected total: with a total of 1000,
        // a 400-byte file gives true, while 0 or 1200 bytes gives false.
        if (aDestFile.exists() && (aDestFile.length() > 0) && (aDestFile.length() <= aDownloadInfo.getSize())) {
            return true;
        }
        return false;
    }

    /**
     * Returns DownloadableFileInfo.
     *
     * @return DownloadableFileInfo
     */
    @Override
    public DownloadableFileInfo getDownloadableInfo() {
        return aDownloadInfo;
    }

    /**
     * Creates download log entry.
     *
     * @return a log entry
     */
    protected String createDownloadLogEntry(boolean pSuccessful, long pDownloadTime, int pTries, String pSource) {
        StringBuilder vInfoBldr = new StringBuilder();

        String vFileId = aDownloadInfo.getId();
        if (pSuccessful) {
            vInfoBldr.append("Successfully downloaded " + vFileId + " from ");
        } else {
            vInfoBldr.append("Failed to download " + vFileId + " from ");
        }

        // The count covers all transfer() calls on this instance, not only the last attempt.
        long vGetTransferredBytes = getTransferredBytes();
        vInfoBldr.append(pSource);
        vInfoBldr.append(", made ");
        vInfoBldr.append(pTries);
        vInfoBldr.append(" attempts and got: ");
        vInfoBldr.append(vGetTransferredBytes);
        vInfoBldr.append(" bytes.");

        // Speed is appended only when both time and bytes are above zero: 5000 bytes over a time
        // of 2000 gives 2.5. This also stores the value as the latest average speed.
        FileDownloadUtil.appendDownloadSpeedInfo(vInfoBldr, vGetTransferredBytes,
                pDownloadTime);
        return vInfoBldr.toString();
    }

    /**
     * Download file.
     * Is not buffering the transfer so the input stream and output stream parameters needs to be buffered by the caller
     * if needed.
     *
     * @param pIn input stream
     * @param pOut output stream
     * @param pTransferedBytes atomic long to contain number of bytes transfered in this method call
     * @throws IOException
     */
    @Override
    public void transfer(final InputStream pIn, final OutputStream pOut, final AtomicLong pTransferedBytes)
            throws IOException {
        byte[] vBuffer = new byte[BUFFERSIZE];
        int vReadAmount = 0;
        // The caller's counter is optional; when given, it is reset so it reports only this call,
        // while the instance counters keep accumulating.
        if (pTransferedBytes != null) {
            pTransferedBytes.set(0);
        }
        while ((vReadAmount = pIn.read(vBuffer)) != -1) {
            // Runs after each read but before the write, so a cancel drops the chunk just read and
            // ends the loop with an unchecked exception.
            checkCancellation();
            // Refreshed on every chunk, so a stream that keeps delivering data keeps moving the
            // activity time forward.
            setLastActionTime();
            addReadBytes(vReadAmount);
            pOut.write(vBuffer, 0, vReadAmount);
            addTransferredBytes(vReadAmount);
            if (pTransferedBytes != null) {
                pTransferedBytes.addAndGet(vReadAmount);
            }
            aBytesToProgress.workedBytes(vReadAmount);
        }
    }

    @Override
    public synchronized void addReadBytes(final long pReadAmount) {
        aReadNumberOfBytes += pReadAmount;
    }

    private synchronized void setLastActionTime() {
        aLastActionTime = System.currentTimeMillis();
    }

    private synchronized void addTransferredBytes(final long pTransferredBytes) {
        aTransferedBytes += pTransferredBytes;
    }

    protected synchronized long getTransferredBytes() {
        return aTransferedBytes;
    }

    protected synchronized void setReadBytes(long pReadBytes) {
        aReadNumberOfBytes = pReadBytes;
    }

    protected synchronized long getReadBytes() {
        return aReadNumberOfBytes;
    }

    protected void startTimeoutable() {
        // Stamps the time before registering, so the monitor never first sees 0 or a time left
        // from an earlier run.
        updateTimeout();
        if (aTimeoutMonitor != null) {
            aTimeoutMonitor.startWatching(this);
        }
    }

    protected void updateTimeout() {
        aLastActionTime = System.currentTimeMillis();
    }

    /**
     * Pairs with startTimeoutable(); both do nothing when no timeout monitor was given.
     */
    protected void stopTimeoutable() {
        if (aTimeoutMonitor != null) {
            aTimeoutMonitor.stopWatching(this);
        }
    }

    protected final void checkCancellation() {
        if (aProgressMonitor.isCanceled()) {
            throw new UserCanceledException("File download using HTTP was canceled by the end-user");
        }
    }

    @Override
    public File getDestinationFile() {
        return aDestFile;
    }

    protected String toString(final String pClassName) {
        String vFileId = aDownloadInfo.getId();
        // Reports the read count, which can differ from the transferred count used in log entries.
        return pClassName + " fileId: " + vFileId + " completed: " + aReadNumberOfBytes;
    }

    @Override
    public synchronized long getLastActionTime() {
        return aLastActionTime;
    }

    /**
     * @see com.velnenor.cs.generic.filedownload.FileDownloader#addProgressMonitor(com.velnenor.cs.generic.progress.ProgressMonitor)
     */
    @Override
    public void addProgressMonitor(ProgressMonitor pProgressMonitor) {
        // Extra monitors are attached to the main monitor, which is also the one the byte progress
        // and cancellation checks use.
        aProgressMonitor.addProgressMonitor(pProgressMonitor);
    }

}
