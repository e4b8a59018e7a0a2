package com.velnenor.cs.generic.filedownload;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

/**
 * Utility methods for downloading files.
 */
public final class FileDownloadUtil {

    /** Logger of the class */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Volatile so a speed written by one download thread is seen by readers on other threads; null
     * until the first measured download.
     */
    private static volatile Double aAverageDownloadSpeed;

    private FileDownloadUtil() {
        // Hides the public constructor
    }

    /**
     * Deletes a file.
     *
     * @param pFile File to delete
     */
    public static void deleteFile(final File pFile) {
        if (!pFile.delete()) {
            aLogger.debug("Failed to delete file: " + pFile.getPath());
        } else {
            aLogger.debug("Deleted file: " + pFile.getName());
        }
    }

    /**
     * Creates a FileOutputStream for a file. Deletes the given file also if opening stream fails.
     *
     * @param pResume true, if to append to existing, false for overwriting old
     * @param pFile File to open
     * @return FileOutputStream of the file
     * @throws IOException When file cannot be opened for writing, the reason is in the message.
     */
    public static OutputStream createOutputStream(final boolean pResume, final File pFile)
            throws IOException {
        try {
            return new FileOutputStream(pFile, pResume);
        } catch (IOException pIOEx) {
            String vErrMsg = "Failed to open file for writing: " + pFile.getPath() + ":" + pIOEx.getMessage();
            // The file is deleted before rethrowing so a partly created file is not left behind.
            deleteFile(pFile);
            throw new IOException(vErrMsg, pIOEx);
        }
    }

    /**
     * Appends file download speed to given StringBuilder.
     *
     * @param pInfoBuilder StringBuilder where to append
     * @param pGetTransferredBytes gets how much was transferred
     * @param pDownloadTime time used to download
     */
    public static void appendDownloadSpeedInfo(StringBuilder pInfoBuilder, long pGetTransferredBytes,
            long pDownloadTime) {
        // Zero time or zero bytes skips both the message and the stored speed, which avoids
        // division by zero.
        if (pDownloadTime > 0 && pGetTransferredBytes > 0) {
            // Bytes per millisecond, which is roughly kB/s; for example 1 000 000 bytes over 4000
            // ms gives 250.0.
            double vAverageDownloadSpeed = (double) pGetTransferredBytes / (double) pDownloadTime;
            // Rounded to one decimal half up through the decimal string form, for example 12.345
            // becomes 12.3 and 12.35 becomes 12.4.
            vAverageDownloadSpeed = new BigDecimal("" + vAverageDownloadSpeed)
                    .setScale(1, RoundingMode.HALF_UP).doubleValue();
            pInfoBuilder.append(" Speed: ");
            pInfoBuilder.append(vAverageDownloadSpeed);
            pInfoBuilder.append(" kB/s");
            aAverageDownloadSpeed = vAverageDownloadSpeed;
        }
    }

    /**
     * Returns average download speed from latest download or empty if none.
     */
    public static Optional<Double> getLatestAverageDownloadSpeed() {
        return Optional.ofNullable(aAverageDownloadSpeed);
    }
}
