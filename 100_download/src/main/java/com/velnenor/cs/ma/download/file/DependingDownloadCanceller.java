package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a class which can be used to prevent canceling files which are needed
 * somewhere else.
 *
 */
class DependingDownloadCanceller implements FileSetDownloadCanceller {
    /**
     * Number of callers still waiting on each content id; an entry is removed when it would drop
     * to zero.
     */
    private final Map<FileContentId, Integer> aIdToNbrWaiting = new HashMap<>();
    private final Map<FileContentId, ProgressMonitor> aIdToProgress =
        new HashMap<>();

    /**
     * Resets the count to one even if an entry already exists, so call it only when a new worker
     * is started for this id.
     */
    synchronized void addNewDownloadWaiting(FileContentId pId,
        ProgressMonitor pProgress) {
        // New download: one waiter, and its progress monitor is the one to cancel.
        aIdToProgress.put(pId, pProgress);
        aIdToNbrWaiting.put(pId, 1);
    }

    /**
     * A second caller attaches to an ongoing download; its cancel later only decrements the count
     * instead of stopping the shared download.
     */
    synchronized void addWaiting(FileContentId pId) {
        Integer vNbrWaiting = aIdToNbrWaiting.get(pId);
        if (vNbrWaiting == null) {
            vNbrWaiting = 1;
        } else {
            ++vNbrWaiting;
        }
        aIdToNbrWaiting.put(pId, vNbrWaiting);
    }


    @Override
    public synchronized void cancel(Collection<FileContentId> pIds) {
        // Each id consumes one waiter; the same id given twice in one call decrements twice.
        for (FileContentId vId : pIds) {
            boolean vOkToCancel = false;

            Integer vNbrWaiting = aIdToNbrWaiting.get(vId);
            if (vNbrWaiting == null) {
                // Not something we are tracking, so nobody else depends on it.
                vOkToCancel = true;
            } else if (vNbrWaiting == 1) {
                // Only one waiting on the file.
                aIdToNbrWaiting.remove(vId);
                vOkToCancel = true;
            } else {
                // Example: three waiters and one cancel leave two, and the download keeps running
                // for them.
                --vNbrWaiting;
                aIdToNbrWaiting.put(vId, vNbrWaiting);
                vOkToCancel = false;
            }

            if (vOkToCancel) {
                // Removing the monitor makes a later cancel for the same id a no-op beyond the
                // count check.
                ProgressMonitor vProgressMonitor = aIdToProgress.remove(vId);
                if (vProgressMonitor != null) {
                    vProgressMonitor.setCanceled(true);
                }
            }
        }
    }

    /**
     * Drops all tracking regardless of the count, so cancels arriving after completion find
     * nothing to stop.
     */
    synchronized void done(FileContentId pFileId) {
        aIdToNbrWaiting.remove(pFileId);
        aIdToProgress.remove(pFileId);
    }


    @Override
    public String toString() {
        return "DependingDownloadCanceller [aIdToNbrWaiting=" + aIdToNbrWaiting + ", aIdToProgress=" + aIdToProgress + "]";
    }
}
