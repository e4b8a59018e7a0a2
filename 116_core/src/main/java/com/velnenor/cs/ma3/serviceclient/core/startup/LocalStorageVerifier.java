package com.velnenor.cs.ma3.serviceclient.core.startup;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;
import com.velnenor.cs.ma.fc.localdb.LocalDbRepoAccess;
import com.velnenor.cs.ma.fc.localdb.LocalIconRepo;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacadeImpl;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class performs verifications of the local storage.
 *
 */
public class LocalStorageVerifier {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final SimpleDateFormat aLogDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final LocalBlobRepository aLocalBlobRepo;

    /**
     * Constructor.
     *
     * @param pLocalBlobRepo the blob file data repository.
     */
    public LocalStorageVerifier(final LocalBlobRepository pLocalBlobRepo) {
        aLocalBlobRepo = pLocalBlobRepo;
    }

    /**
     * This method performs verification of the local storage upon request. It is
     * assumed that the local storage has been started before this is executed (but
     * of course the application may be running on a thread).
     *
     * @param pLastLocalDbCleanUpTimeStamp The last known time stamp of clean up.
     * @throws LocalStorageVerificationException if any problem, be sure to handle it!
     */
    public void verifyStorage(final long pLastLocalDbCleanUpTimeStamp)
            throws LocalStorageVerificationException {

        aLogger.debug("Verifying local storage...");

        final long startTime = System.currentTimeMillis();

        String lastDeletionTimeStrLog;

        // A timestamp of 1 or less is the new-database marker and is not shown as a date.
        if (pLastLocalDbCleanUpTimeStamp > 1) {
            lastDeletionTimeStrLog = aLogDateFormat.format(new Date(pLastLocalDbCleanUpTimeStamp));
        } else {
            lastDeletionTimeStrLog = "Never (new installation)";
        }

        // The format uses the JVM default time zone, so the "UTC" label is correct only when that
        // zone is UTC.
        aLogger.info("Last local database cleanup was: " + lastDeletionTimeStrLog + " UTC ("
                + pLastLocalDbCleanUpTimeStamp + ")");

        /* ICONS */
        cleanupIcons();

        // Tess cleanup runs only if the icon cleanup above did not throw.
        cleanupTessFiles();

        aLogger.debug("Local storage verification done, duration: "
                + (System.currentTimeMillis() - startTime) + "ms.");
    }

    /**
     * In this step we try to clean up icons (note: well most of them are probably
     * already cleaned up). It doesn't matter whether any deletions took place or
     * not, we'll have to do this check anyway.
     *
     * @throws LocalStorageVerificationException if any error occurs.
     */
    void cleanupIcons() throws LocalStorageVerificationException {

        LocalIconRepo localIconRepo = LocalDbRepoAccess.getIconRepo();

        // Icons
        String methodString = "performing celan up of local files";

        try {
            // The description is updated before each step, so the exception message names the step
            // that failed.
            methodString = "verifying local icons";

            localIconRepo.removeIconsWithMissingDataFiles();

        }
        catch (SQLException sqle) {
            throw new LocalStorageVerificationException(
                    "Database exception when " + methodString, sqle);
        }
    }

    /**
     * Clean up Tess DB.
     */
    void cleanupTessFiles() {
        LocalDbFacade localDbFacade = LocalDbFacadeImpl.getInstance();

        aLogger.debug("Starting Tess DB clean up...");
        try {
            List<FileContentId> unusedFileContents = localDbFacade.deleteUnreferencedFiles();
            for (FileContentId fileContentId : unusedFileContents) {
                // A false result is taken to mean the file was already gone; it is logged and the
                // loop goes on.
                boolean result = aLocalBlobRepo.deleteLocalFile(fileContentId);

                if (result) {
                    aLogger.debug("Deleted unused file content file: " + fileContentId);
                } else {
                    aLogger.warn(CoreErrorCodes.EC_A3_057, "File already removed: "
                                    + fileContentId);
                }
            }

            aLogger.info("Tess DB clean up completed.");
        } catch (SQLException e) {
            // SQL errors are logged, not thrown, unlike in cleanupIcons.
            aLogger.error(CoreErrorCodes.EC_A3_058,
                    "Tess DB cleanup failed: " + e.getMessage(),
                    e);
        }
    }

}
