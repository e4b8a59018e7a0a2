/*
 * Provides the shared state and copy loop for file downloaders. Subclasses implement download()
 * and call transfer to copy a stream into the destination. Each chunk of that copy checks the
 * progress monitor for cancellation, stamps the last action time, updates two byte counters and
 * reports progress. A subclass brackets its work with startTimeoutable and stopTimeoutable so that
 * a TimeoutMonitor, when one is given, can watch this object through getLastActionTime. The
 * counters and most accessors of the last action time are synchronized on this object.
 */
package com.velnenor.cs.generic.filedownload;

import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.timeout.TimeoutMonitor;
import com.velnenor.cs.generic.timeout.Timeoutable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractFileDownloader implements FileDownloader, FileDownloaderCallback, Timeoutable {

    /**
     * Chunk size for transfer: 80 * 1024 = 81920 bytes at most per read.
     */
    protected static final int BUFFERSIZE = 80 * 1024;

    protected final DownloadableFileInfo aDownloadInfo;

    protected final File aDestFile;

    protected final ProgressMonitor aProgressMonitor;

    protected BytesToProgress aBytesToProgress;

    protected final TimeoutMonitor aTimeoutMonitor;

    /**
     * Grows with each chunk transfer reads, but setReadBytes can overwrite it, so it can differ
     * from aTransferedBytes.
     */
    private long aReadNumberOfBytes;

    private long aLastActionTime;

    /**
     * Stays NOT_CHANGED unless a subclass calls setDestFileCompressedState.
     */
    private CompressedState aCompressedState = CompressedState.NOT_CHANGED;

    /**
     * Only transfer increases this, after each chunk is written; createDownloadLogEntry reports
     * this count.
     */
    private long aTransferedBytes;

    protected AbstractFileDownloader(final DownloadableFileInfo pFileDownladableInfo,
            final File pFileToBeDownloaded,
            final ProgressMonitor pProgressMonitor,
            final TimeoutMonitor pTimeoutMonitor) {

        aDownloadInfo = pFileDownladableInfo;
        aDestFile = pFileToBeDownloaded;
        aProgressMonitor = pProgressMonitor;
        aBytesToProgress = new BytesToProgress(aProgressMonitor);
        aReadNumberOfBytes = 0;
        aTransferedBytes = 0;
        aTimeoutMonitor = pTimeoutMonitor;
    }

    /**
     * A non-empty destination file counts as present only if it is no longer than the sum of all
     * part lengths; e.g. with parts of 100 and 200 bytes, a 150-byte file passes, while an empty
     * or a 301-byte file does not.
     */
    protected boolean localFileExists() {

        if (aDestFile.exists() && aDestFile.length() > 0
                && aDestFile.length() <= aDownloadInfo.getCompressedSize()) {
            return true;
        }
        return false;

    }

    @Override
    public DownloadableFileInfo getDownloadableInfo() {

        return aDownloadInfo;
    }

    /**
     * Builds a line such as "Successfully downloaded <id> from <source>, made 2 attempts and got:
     * 5000 bytes." and adds speed text only when the duration and the transferred count are both
     * positive.
     */
    protected String createDownloadLogEntry(final boolean pSuccess, final long pDurationOfDownload,
            final int pAttempt,
            final String pDownloadedFrom) {

        final StringBuilder logMessage = new StringBuilder();
        final String fileId = aDownloadInfo.getId();
        if (pSuccess) {
            logMessage.append("Successfully downloaded " + fileId + " from ");
        } else {
            logMessage.append("Failed to download " + fileId + " from ");
        }

        final long numberOfBytesTransfered = getTransferredBytes();
        logMessage.append(pDownloadedFrom);
        logMessage.append(", made ");
        logMessage.append(pAttempt);
        logMessage.append(" attempts");

        logMessage.append(" and got: ");
        logMessage.append(numberOfBytesTransfered);
        logMessage.append(" bytes.");

        FileDownloadUtil.appendDownloadSpeedInfo(logMessage, numberOfBytesTransfered,
                pDurationOfDownload);

        return logMessage.toString();

    }

    /**
     * Copies until read returns -1; the optional counter is reset to zero first, so it holds only
     * this call's bytes. Cancellation is checked after each read and before the write, so a cancel
     * throws with that chunk read but unwritten. The read count rises before the write and the
     * transferred count after it, so a failing write leaves the read count one chunk ahead.
     */
    @Override
    public void transfer(final InputStream pInput, final OutputStream pOutput, final AtomicLong pBytesRead)
            throws IOException {

        final byte[] buf = new byte[BUFFERSIZE];
        int n = 0;
        if (pBytesRead != null) {
            pBytesRead.set(0L);
        }
        while (-1 != (n = pInput.read(buf))) {
            checkCancellation();
            setLastActionTime();
            addReadBytes(n);
            pOutput.write(buf, 0, n);
            addTransferredBytes(n);
            if (pBytesRead != null) {
                pBytesRead.addAndGet(n);
            }
            // Progress is reported only after the chunk is written and counted.
            aBytesToProgress.workedBytes(n);
        }

    }

    @Override
    public synchronized void addReadBytes(final long pNumberOfBytes) {

        aReadNumberOfBytes += pNumberOfBytes;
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

    /**
     * Replaces the read count rather than adding to it; later transfer calls add on top of the
     * given value.
     */
    protected synchronized void setReadBytes(final long pFileLength) {

        aReadNumberOfBytes = pFileLength;
    }

    protected synchronized long getReadBytes() {

        return aReadNumberOfBytes;
    }

    /**
     * Refreshes the last action time before registering, so getLastActionTime starts from the
     * moment watching begins; with no monitor only the time is refreshed.
     */
    protected void startTimeoutable() {

        updateTimeout();
        if (aTimeoutMonitor != null) {
            aTimeoutMonitor.startWatching(this);
        }
    }

    /**
     * Writes the same field as setLastActionTime.
     */
    protected void updateTimeout() {

        this.aLastActionTime = System.currentTimeMillis();
    }

    /**
     * With no monitor this does nothing.
     */
    protected void stopTimeoutable() {

        if (aTimeoutMonitor != null) {
            aTimeoutMonitor.stopWatching(this);
        }
    }

    /**
     * UserCanceledException must be unchecked, since this method declares no exceptions;
     * aProgressMonitor must not be null here.
     */
    protected final void checkCancellation() {

        if (aProgressMonitor.isCanceled()) {
            throw new UserCanceledException(
                    "File download using HTTP was canceled by the end-user");
        }

    }

    @Override
    public File getDestinationFile() {

        return this.aDestFile;
    }

    @Override
    public CompressedState getDestFileCompressedState() {

        return aCompressedState;
    }

    protected void setDestFileCompressedState(final CompressedState pCompressedState) {

        aCompressedState = pCompressedState;
    }

    /**
     * Prints the read count, not the transferred count, after the prefix; a null prefix prints as
     * "null".
     */
    protected String toString(final String pPrefix) {

        final StringBuilder str = new StringBuilder(String.valueOf(pPrefix));
        final String fileId = aDownloadInfo.getId();
        str.append(" fileId: ");
        str.append(fileId);
        str.append(" completed: ");
        str.append(aReadNumberOfBytes);
        return str.toString();
    }

    @Override
    public synchronized long getLastActionTime() {

        return aLastActionTime;
    }

}
