/*
 * Brings the local database up and down for the current user. startLocalDb stores the configurator
 * in a static field and deletes a database folder whose recorded version is unknown or older than
 * the oldest supported one. It then points the blob and icon repositories at the configured blob
 * folder, opens the connection through LocalDb, and checks and updates the schema, resetting it if
 * the update fails. Any failure is wrapped in an EmmaException whose user message is chosen from
 * the exception type and text. isDbStarted and stopLocalDb only consult LocalDb's shared
 * connection.
 */
package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.file.FileUtils;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.fc.domain.status.AppNotification;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDbMessages;
import com.velnenor.cs.ma.fc.localdb.internal.blob.LocalBlobRepositoryImpl;

import java.io.File;
import java.sql.SQLException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Controller for the local DB.
 *
 */
public class LocalDbController {

    /**
     * A recorded version below this, e.g. 15, makes removeOldDb delete the whole database folder
     * instead of upgrading it; 16 or higher is kept.
     */
    private static final int LOCAL_DB_OLDEST_SUPPORTED_VERSION = 16;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String LOCAL_DB_USERNAME = "sa";

    private static final String LOCAL_DB_PASSWD = "";

    /**
     * Substring matched against the SQLException message to tell a database locked by another
     * process apart from other setup failures.
     */
    private static final String HSQL_DB_ALREADY_IN_USE = "database is already in use by another process";

    private static LocalDbConfigurator aLocalDbConfigurator;

    /**
     * Hidden constructor to hide default constructor.
     */
    private LocalDbController() {
    }

    /**
     * Removes old db if db version is not supported.
     */
    private static void removeOldDb() {
        String dbPath = aLocalDbConfigurator.getDbPathForCurrentUser();
        aLogger.debug("db path:'" + dbPath + "'");
        File dbFolder = new File(dbPath);
        if (dbFolder.exists()) {

            // db exists, check if db version allows upgrade
            int dbVersion = aLocalDbConfigurator.getVersion();
            // UNKNOWN_LOCAL_DB_VERSION is -1, already below 16, so the first test only spells out
            // the case of a version that was never set.
            if (dbVersion == LocalDbConfigurator.UNKNOWN_LOCAL_DB_VERSION
                    || dbVersion < LOCAL_DB_OLDEST_SUPPORTED_VERSION) {
                aLogger.info("Db version: " + dbVersion + ". Cannot upgrade. Deleting existing local database.");
                // A failed delete is only logged; startup continues with whatever remains in the
                // folder.
                if (!FileUtils.deleteRecursive(dbFolder)) {
                    aLogger.error(LocalDBErrorCodes.EC_B4_011, "Could not delete local db!");
                }
            }
        }
        // recreating local db folder or upgrading an older db.
        boolean folderCreated = dbFolder.mkdirs();
        // mkdirs returns false when the folder already exists, so false here is the normal result
        // for a kept database.
        aLogger.debug("Created database folder:" + folderCreated);
    }

    ////
    // Public api
    ////

    /**
     * Checks if local database is started.
     *
     * @return true if database is up and running, else false.
     */
    public static boolean isDbStarted() {
        // Started means LocalDb holds a connection; shutdown sets it back to null, but a
        // connection closed some other way still counts as started.
        if (LocalDb.getConnection() != null) {
            return true;
        }
        return false;
    }

    /**
     * Starts local db.
     *
     * @param aLocalDbConfigurator - the local db configurator
     * @param aEncryptionKey - the encryption key to use.
     * @param aMonitor - the monitor
     * @param aAppNotification - the notification to display status/error messages.
     * @throws EmmaException - if failed start database.
     */
    public static void startLocalDb(LocalDbConfigurator aLocalDbConfigurator, byte[] aEncryptionKey,
            ProgressMonitor aMonitor, AppNotification aAppNotification) throws EmmaException {
        // Must be assigned before removeOldDb, which reads this static field.
        LocalDbController.aLocalDbConfigurator = aLocalDbConfigurator;
        removeOldDb();
        aMonitor.setTaskName(LocalDbMessages.InitLocalDbMethod_InitLocalDB);
        File blobFolder = aLocalDbConfigurator.getBlobFolder();
        try {
            // The repositories are configured before the connection opens, so they stay set even
            // if LocalDb.init fails afterwards.
            LocalDbRepoAccess.configure(new LocalBlobRepositoryImpl(blobFolder), new LocalIconRepoImpl(blobFolder));
            // Path and name are concatenated directly with no separator added between them.
            String localDbUrl = LocalDbController.aLocalDbConfigurator.getDbPathForCurrentUser()
                    + LocalDbController.aLocalDbConfigurator.getLocalDbName();
            // LocalDb.init keeps an existing open connection, so calling start again reuses it.
            LocalDb.init(localDbUrl, LOCAL_DB_USERNAME, LOCAL_DB_PASSWD, aEncryptionKey);

            LocalDbCreator.checkLocalDatabase();

            // A false result leads to a full reset of the database rather than an exception; the
            // notification, when given, shows the error first.
            if (!LocalDbCreator.update()) {
                aLogger.warn(LocalDBErrorCodes.EC_B4_012, "Failed updating the database, trying to reset it");
                if (aAppNotification != null) {
                    aAppNotification.displayError(LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_UPDATING_LOCAL_DB);
                }
                LocalDbCreator.resetLocalDatabase();
            }
            aLogger.debug("Done initiating localdb");
        } catch (SQLException e) {
            String localDBError = LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_SETTING_UP_LOCAL_DB;
            String debugMsg = "An error occured while setting up local db";
            String message = e.getMessage();
            // A null message falls back to the generic setup failure text.
            if (message != null && message.indexOf(HSQL_DB_ALREADY_IN_USE) > -1) {
                localDBError = LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_DB_ALREADY_OPEN;
                debugMsg = "The local database is already open by another process.";
            }
            Status status = new Status(IStatus.ERROR, "com.velnenor.cs.ma.fc.localdb", debugMsg, e);
            throw new EmmaException(status, localDBError);
        } catch (ClassNotFoundException e) {
            Status status = new Status(IStatus.ERROR, "com.velnenor.cs.ma.fc.localdb",
                    "An error occured while setting up probably a missing library", e);
            throw new EmmaException(status, LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_MISSING_LIBRARIES);
        } catch (Exception e) {
            Status status = new Status(IStatus.ERROR, "com.velnenor.cs.ma.fc.localdb",
                    "An unknown error occured while setting up local db", e);
            throw new EmmaException(status, LocalDbMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_UNKNOWN);
        }
    }

    /**
     * Stops local db.
     *
     * @throws EmmaException - if database shutdown failed
     */
    public static void stopLocalDb() throws EmmaException {
        try {
            LocalDb.shutdown();
        } catch (SQLException e) {
            Status status = new Status(IStatus.ERROR, "com.velnenor.cs.ma.fc.localdb", "Failed_shutdown_db", e);
            // The user message is empty; the failure details travel only in the status.
            throw new EmmaException(status, "");
        }
    }

    /**
     * @param aLocalDbConfigurator the aLocalDbConfigurator to set
     */
    public static void setLocalDbConfigurator(LocalDbConfigurator aLocalDbConfigurator) {
        LocalDbController.aLocalDbConfigurator = aLocalDbConfigurator;
    }

    /**
     * @return the aLocalDbConfigurator
     */
    public static LocalDbConfigurator getLocalDbConfigurator() {
        return aLocalDbConfigurator;
    }

}
