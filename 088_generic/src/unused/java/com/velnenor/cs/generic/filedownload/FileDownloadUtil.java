/*
 * Provides static helpers for downloaders: deleting a file and logging the outcome at debug level,
 * opening a FileOutputStream that removes the file when it cannot be opened, and appending a
 * rounded download speed to log text.
 */
package com.velnenor.cs.generic.filedownload;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class FileDownloadUtil {

    protected static final LoggerInterface aLogger;
    static {
        aLogger = LoggingHandler.createLogger();
    }

    public static void deleteFile(final File pLocalFile) {

        // A failed delete is logged, not thrown, so callers get no result from this method.
        final boolean deleted = pLocalFile.delete();
        if (!deleted) {
            aLogger.debug("Failed to delete file: " + pLocalFile.getPath());
        } else {
            aLogger.debug("Deleted file: " + pLocalFile.getName());
        }
    }

    public static OutputStream createOutputStream(final boolean append,final File pLocalFile)
            throws IOException {

        OutputStream outputStream = null;
        try {
            // With append true, writes go after the existing content; otherwise the file is
            // truncated.
            outputStream = new FileOutputStream(pLocalFile, append);
        } catch (final IOException e) {
            final String errorMsg = "Failed to open file for writing: " + pLocalFile.getPath()
                    + ":" + e.getMessage();

            /*
             * Remove the file since it could not be opened for writing.
             */
            deleteFile(pLocalFile);

            // The new exception carries the path and keeps the original as its cause.
            throw new IOException(errorMsg, e);
        }
        return outputStream;
    }


    public static void appendDownloadSpeedInfo(final StringBuilder pStringBuilder,
            final long pNumberOfBytesTransfered, final long pDurationOfDownload) {

        if (pDurationOfDownload > 0 && pNumberOfBytesTransfered > 0) {
            // Passing through String.valueOf rounds the printed decimal rather than the exact
            // binary value. For example, 3 bytes over 20 gives 0.15, which rounds half-up to 0.2,
            // while the binary value of 0.15 lies just below it and would round to 0.1.
            final double quotient = ((double)pNumberOfBytesTransfered )/pDurationOfDownload;
            final double result =
                    new BigDecimal(String.valueOf(quotient))
                            .setScale(1, RoundingMode.HALF_UP)
                            .doubleValue();
            pStringBuilder.append(" Speed: ");
            pStringBuilder.append(result);
            pStringBuilder.append(" kB/s");
        }
    }
}
