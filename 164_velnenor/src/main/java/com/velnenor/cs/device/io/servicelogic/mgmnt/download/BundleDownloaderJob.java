package com.velnenor.cs.device.io.servicelogic.mgmnt.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This downloads one bundle to a file system asynchronously.
 */
public class BundleDownloaderJob extends Job {
    private LoggerInterface aLogger = LoggingHandler.createLogger();
    private URL aBundle;
    private File aDest;
    /**
     * Counts retries already made. With RETRIES = 3 a download gets at most 4 attempts, and the
     * count is never reset for this job instance.
     */
    private int aRetries = 0;
    /**
     * Once set, getDestination returns null.
     */
    private boolean aDownloadFailed = false;
    private static final int RETRIES = 3;
    private static final int WAIT_MILLIS = 1000;

    /**
     * Create a new job that downloads the bundle to the specified destination when run.
     * 
     * @param bundle the bundle to download
     * @param dest the directory to download the bundle to.
     */
    public BundleDownloaderJob(URL bundle, File dest) {
        super("BundleDownloaderJob");
        // A destination that does not exist yet is accepted; only an existing non-directory is
        // rejected.
        if (dest.exists() && !dest.isDirectory()) {
            throw new IllegalArgumentException("destination must be a directory");
        }
        aBundle = bundle;
        aDest = dest;
    }

    /**
     * Get the destination file. An empty file is created before the download starts
     * and the file is completely filled after the download has completed.
     * <p>
     * If the download fails, null is returned
     *
     * @return the File that has been downloaded.
     */
    public File getDestination() {
        if (aDownloadFailed) {
            return null;
        }

        String fileName = aBundle.getFile().substring(aBundle.getFile().lastIndexOf('/') + 1);
        return new File(aDest, fileName);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {

        aLogger.info("Download from " + aBundle.toExternalForm() + " to " + aDest.getAbsolutePath());

        // Computed before any failure is recorded, so this is never null here.
        File downloaded = getDestination();

        ReadableByteChannel rbc = null;
        FileChannel fc = null;
        try {

            rbc = Channels.newChannel(aBundle.openStream());

            FileOutputStream fos = new FileOutputStream(downloaded);
            fc = fos.getChannel();
            // Transfers in chunks of at most 16 MB until the stream is exhausted.
            long position = 0;
            long transferred;
            while ((transferred = fc.transferFrom(rbc, position, 16777216L)) > 0) { // 16777216 = 16MB
                position += transferred;
            }

            rbc.close();
            fc.close();
            aLogger.debug("Finished download: " + aBundle.toExternalForm());
        } catch (IOException e) {
            aLogger.info("Unable to download file: " + downloaded.getAbsolutePath() + " Error: " + e.getMessage());
            // After a failure it waits WAIT_MILLIS (1000 ms) and reruns, up to RETRIES times.
            if (aRetries < RETRIES) {
                aRetries++;
                // Wait and retry
                waitMillis(WAIT_MILLIS, downloaded.getName());
                // Call this method recursively
                return run(monitor);
            } else {
                // The finally block still closes the channels, and the partial file is deleted
                // below.
                aDownloadFailed = true;
            }
        } finally {
            // Close the channels in case the download didn't complete successfully
            closeChannels(rbc, fc);
        }

        // Delete the file if the download failed
        if (aDownloadFailed && downloaded.delete()) {
            aLogger.debug("Deleting downloaded file as it was not downloaded correctly: " + downloaded.getPath());
        }
        // Returns OK even after the last attempt fails; callers see the failure as a null
        // getDestination.
        return Status.OK_STATUS;
    }

    /**
     * Also runs after a successful download; closing an already closed channel has no effect.
     */
    private void closeChannels(ReadableByteChannel rbc, FileChannel fc) {
        try {
            if (rbc != null) {
                rbc.close();
            }

            if (fc != null) {
                fc.close();
            }
        } catch (IOException e) {
            aLogger.debug("Could not close channels: " + e.getMessage());
        }
    }

    /**
     * An interrupt only cuts the wait short; the retry still follows.
     */
    private void waitMillis(long waitMillis, String downloadFileName) {
        try {
            Thread.sleep(waitMillis);
        } catch (InterruptedException e) {
            aLogger.debug("Interrupted before full wait until new download try of: " + downloadFileName);
        }
    }
}
