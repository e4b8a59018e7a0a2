package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Cancel logic for several download workers trying to download the same file and
 * where some of them depends on other workers for some of their files.
 */
class DependingDownloadCanceller implements FileSetDownloadCanceller {

    /**
     * Counts how many file-set downloads still need each file; an entry is dropped when its count
     * reaches zero or the download is done.
     */
    private final Map<FileContentId, Integer> aIdToNbrWaiting;
    /**
     * Holds the monitor of the one worker that actually downloads each file, so only that worker
     * is told to stop.
     */
    private final Map<FileContentId, ProgressMonitor> aIdToProgress;

    /**
     * Default constructor.
     */
    DependingDownloadCanceller() {
        aIdToNbrWaiting = new HashMap<FileContentId, Integer>();
        aIdToProgress = new HashMap<FileContentId, ProgressMonitor>();
    }

    /**
     * Called when a new download startup to download the file with the specified
     * <code>FileContentId</code>. The specified <code>ProgressMonitor</code> will
     * be used when the download is canceled to set it as canceled. To get the
     * downloader stop the download the monitor have to respond with a true in the
     * <code>ProgressMonitor.isCanceled()</code> call from the downloader.
     * @param id the <code>FileContentId</code> for the downloaded file
     * @param monitor the <code>ProgressMonitor</code> for the download
     */
    synchronized void addNewDownloadWaiting(FileContentId id, ProgressMonitor monitor) {
        aIdToProgress.put(id, monitor);
        // Resets the count to 1 even if an entry exists, because the downloader of a file is
        // always counted as its first user.
        aIdToNbrWaiting.put(id, Integer.valueOf(1));
    }

    /**
     * Called when a new download has discovered that it can use a file currently being
     * downloaded by another download. This means that the download with the specified
     * <code>FileContentId</code> needs to <code>ProgressMonitor</code> set to
     * canceled before it can be canceled. A cancel request is called using the
     * <code>cancel</code> method.
     * @param id the <code>FileContentId</code> for the downloaded file
     */
    synchronized void addWaiting(FileContentId id) {
        // A missing entry starts at 1, so a later cancel for this id can cancel the monitor
        // straight away.
        Integer count = aIdToNbrWaiting.get(id);
        Integer toStore = null;
        if (count == null) {
            toStore = Integer.valueOf(1);
        } else {
            toStore = Integer.valueOf(count.intValue() + 1);
        }
        aIdToNbrWaiting.put(id, toStore);
    }

    @Override
    public synchronized void cancel(Collection<FileContentId> ids) {
        for (FileContentId id : ids) {
            boolean doErase = false;
            Integer count = aIdToNbrWaiting.get(id);

            // No count means nobody else waits, so the download can be cancelled at once.
            if (count == null) {
                doErase = true;
            } else if (count.intValue() == 1) {
                aIdToNbrWaiting.remove(id);
                doErase = true;
            } else {
                // Other file sets still need the file, so only the count goes down and the
                // download keeps running.
                Integer toStore = Integer.valueOf(count.intValue() - 1);
                aIdToNbrWaiting.put(id, toStore);
            }

            if (doErase) {
                // Removing the monitor makes sure it is set to cancelled at most once per
                // download.
                ProgressMonitor monitor = aIdToProgress.remove(id);
                if (monitor != null) {
                    monitor.setCanceled(true);
                }
            }
        }
    }

    /**
     * Called when a download has finished. It will either finished successfully
     * or the download worker canceled/aborted. In both cases the same cleaning
     * is done.
     * @param id the <code>FileContentId</code> for the downloaded file
     */
    synchronized void done(FileContentId id) {
        // Clears both maps whatever the count, so a later download of the same id starts from
        // scratch.
        aIdToNbrWaiting.remove(id);
        aIdToProgress.remove(id);
    }

    @Override
    public String toString() {
        return new StringBuilder("DependingDownloadCanceller [aIdToNbrWaiting=")
            .append(aIdToNbrWaiting)
            .append(", aIdToProgress=")
            .append(aIdToProgress)
            .append("]")
            .toString();
    }

}
