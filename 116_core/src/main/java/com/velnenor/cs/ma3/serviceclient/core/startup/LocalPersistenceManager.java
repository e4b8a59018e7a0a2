package com.velnenor.cs.ma3.serviceclient.core.startup;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;
import com.velnenor.cs.ma.fc.domain.status.AppNotification;
import com.velnenor.cs.ma.fc.localdb.LocalDbConfigurator;
import com.velnenor.cs.ma.fc.localdb.LocalDbController;
import com.velnenor.cs.ma.fc.localdb.LocalDbCreator;
import com.velnenor.cs.ma.fc.localdb.LocalDbRepoAccess;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacadeImpl;
import com.velnenor.cs.ma.fc.localdb.extension.db.TessLocalDbConfig;
import com.velnenor.cs.ma3.serviceclient.core.communication.StaticDataGetter;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.ma3.serviceclient.core.login.SecurityHandlerFactoryImpl;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;
import com.velnenor.cs.uac.UACHelper;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Initiates and holds connections to the databases used by product.
 *
 */
public class LocalPersistenceManager {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The value stored under this key is the server's last delete timestamp, in milliseconds.
     */
    private static final String PROPERTY_LOCALDB_CLEANUP_LAST_DATE_LONG = "LOCALDB_CLEANUP_LAST_MADE";

    /**
     * If the last deletion timestamp is valued 1 it just means it is a new database
     * so no need to really check it.
     */
    private static final String NEW_DB_TIMESTAMP = "1";

    /**
     * Set only after both databases start; it is never reset by stop().
     */
    private static boolean aStarted = false;

    private LocalPersistenceManager() {
    }

    /**
     * Registers a {@link LocalDbConfigurator} with the {@link LocalDbController}
     */
    private static void createDbConfigurator() {
        LocalDbController.setLocalDbConfigurator(new LocalDbConfiguratorImpl());
    }

    /** Delete the local database file. */
    public static void deleteLocalDB() {

        // -1 means no user is known, so there is no per-user database to delete.
        long userId = SessionProperties.getInstance().getUserId();

        if (userId != -1L) {
            createDbConfigurator();
            LocalDbCreator.deleteLocalDatabaseForUser(userId);
        }
    }

    /**
     * Starts the local storage for the current user.
     *
     * @param pProgressMonitor      Used to present the progress of the start process.
     * @param pAppNotification      Callback
     * @throws EmmaException        For a number of errors.
     */
    public static void start(ProgressMonitor pProgressMonitor,
        AppNotification pAppNotification) throws EmmaException {

        if (null == pProgressMonitor) {
            throw new IllegalArgumentException("pProgressMonitor must not be null");
        }

        aLogger.debug("Starting LocalPersistenceManager");

        // The key is fetched first, so a key failure aborts startup before any folder or database
        // is touched.
        byte[] localDbCryptoKey = getLocalDbCryptoKey();
        LocalDbConfiguratorImpl localDbConfigurator = new LocalDbConfiguratorImpl();
        // The temp folder must exist before the main database starts.
        createTempFolder(localDbConfigurator);

        // The main database starts before the extended one; stop() shuts them down in the same
        // order.
        LocalDbController.startLocalDb(
            localDbConfigurator,
            localDbCryptoKey,
            pProgressMonitor,
            pAppNotification);

        TessLocalDbConfigImpl tessLocalDbConfigImpl = new TessLocalDbConfigImpl();
        LocalDbFacadeImpl.getInstance().startLocalDb(tessLocalDbConfigImpl,
                pProgressMonitor, pAppNotification);

        aStarted = true;
    }

    /**
     * Closes any db connections etc. which needs to be closed.
     * This should be done at logoff, or when App is terminated.
     * @throws EmmaException For a number of errors.
     */
    public static void stop() throws EmmaException {
        aLogger.debug("Stopping LocalPersistenceManager");

        LocalDbController.stopLocalDb();

        LocalDbFacadeImpl tessLocalDb = LocalDbFacadeImpl.getInstance();

        // Null is tolerated here because stop may run even when start never completed.
        if (tessLocalDb != null) {
            tessLocalDb.stopLocalDb();
        }
    }

    /**
     * Get the crypto key for the local db for the current user.
     *
     * @return The crypto key to use.
     * @throws EmmaException if problems.
     */
    private static byte[] getLocalDbCryptoKey() throws EmmaException {

        byte[] cryptoKey = null;

        // Any failure from the security handler is wrapped into a LocalStorageInitException with
        // code EC_A3_016.
        try {
            cryptoKey = SecurityHandlerFactoryImpl.getSecurityHandler().getLocalDbKey().getEncoded();
        }
        catch (Exception ex) {
            aLogger.error(CoreErrorCodes.EC_A3_016, "Failed to read encryption key for local db: "
                    + ex.getMessage(), ex);

            Status s = new Status(IStatus.ERROR,
                "com.velnenor.cs_ma3_client_sc",
                "Failed to init encryption for local db ",
                ex);

            throw new LocalStorageInitException(s,
                CoreMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_INIT_ENCRYPTION,
                CoreErrorCodes.EC_A3_016);
        }

        // A missing key gets its own code, EC_A3_017, so it can be told apart from a lookup
        // failure.
        if (cryptoKey == null) {
            aLogger.error(CoreErrorCodes.EC_A3_017, "Failed to read encryption"
                    + " key for local db (key not found, got null)");
            Status s = new Status(IStatus.ERROR,
                "com.velnenor.cs_ma3_client_sc",
                "Failed to get the encryption for local db (key not found)");
            throw new LocalStorageInitException(s,
                CoreMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_INIT_ENCRYPTION,
                CoreErrorCodes.EC_A3_017);
        }

        return cryptoKey;
    }

    /**
     * Creates a folder to store local files before they are added to local DB.
     *
     * @param pConfigurator         the configurator to use.
     * @throws LocalStorageInitException    When creating a folder failed.
     */
    private static void createTempFolder(final LocalDbConfigurator pConfigurator)
        throws LocalStorageInitException {
        String dbPath = pConfigurator.getDbPathForCurrentUser();
        // The database path already ends in a separator, so this yields ".../db/<userId>/temp/".
        String blobDbPaths = dbPath + "temp" + File.separator;

        File folder = new File(blobDbPaths);

        if (!folder.exists()) {
            // If mkdirs returns false, startup is aborted with EC_A3_019.
            boolean ok = folder.mkdirs();

            if (!ok) {
                aLogger.error(CoreErrorCodes.EC_A3_019, "Could not create blobdb directories:  "
                        + dbPath + ", "
                        + blobDbPaths);

                Status s = new Status(IStatus.ERROR, "com.velnenor.cs_ma3_client_sc",
                        "Could not create blobdb directories: "
                                + dbPath + ", "
                                + blobDbPaths);
                throw new LocalStorageInitException(s,
                    CoreMessages.ERROR_APP_METHOD_INITLOCALDB_FAILED_FINDING_DB_PATH,
                    CoreErrorCodes.EC_A3_019);
            }
            aLogger.info("Created blobdb directories: " + dbPath + ", "
                    + blobDbPaths);

        }
    }

    /**
     * @return A new config for the local db.
     */
    public LocalDbConfigurator getLocalDbConfigurator() {
        return new LocalDbConfiguratorImpl();
    }

    /**
     * Implementation for the LocalDbCofigurator interface used by the
     * LocalDbController.
     *
     */
    private static class LocalDbConfiguratorImpl implements LocalDbConfigurator {

        private static final String LOCAL_DB_PATH = "db";
        /**
         * The name contains a "/" subfolder, unlike the extended database name.
         */
        private static final String LOCAL_DB_NAME = "local/ma3localdb";
        private static final String BLOB_FOLDER_NAME = "blob_fs";

        // Attribute used as entry in settings file.
        private static final String SESSION_PROPERTY_CURRENT_DATABASE_VERSION_COUNT =
            "CURRENT_DATABASE_VERSION_COUNT";

        /**
         * Retrieves the path where the Database files and other file content
         * files are stored
         */
        @Override
        public String getDbPathForCurrentUser() {
            // For user 42 this gives "<appdata>/db/42/". With no user logged in it gives the "-1"
            // folder.
            return UACHelper.getInstance().getAppDataPath() + File.separator
                + LOCAL_DB_PATH + File.separator
                + SessionProperties.getInstance().getUserId()
                + File.separator;
        }

        /**
         * Retrieves the Blob folder for File Content Blob file handling
         *
         * @return blob folder
         */
        public File getBlobFolder() {
            String dbPath = getDbPathForCurrentUser();
            File folder =
                    new File(dbPath + BLOB_FOLDER_NAME + File.separator);

            return folder;
        }

        public String getDbPathForUser(long pUserID) {
            return UACHelper.getInstance().getAppDataPath() + File.separator
                + LOCAL_DB_PATH + File.separator
                + pUserID + File.separator;
        }

        /**
         * Getting Database Version specific for each user.
         * @return The Database Version
         */
        public int getVersion() {
            int version = -1;

            try {
                String dbVersionStr =
                    SessionProperties.getInstance()
                    .getSetting(SESSION_PROPERTY_CURRENT_DATABASE_VERSION_COUNT);

                if (dbVersionStr != null) {
                    // Integer.decode also accepts hex ("0x10") and octal ("010") strings. A value
                    // of -1 is read by the caller as "no database", which leads to a new one being
                    // created.
                    version = Integer.decode(dbVersionStr.trim());
                }
            }
            catch (NumberFormatException nfe) {
                // Failed to retrieve or parse session setting. Create new Database
                // rather than crash the app!
                version = -1;
            }
            return version;
        }

        /**
         * Setting Database Version specific for each user.
         * @param pVersion The unique database version set per user account
         */
        public void setVersion(int pVersion) {
            SessionProperties.getInstance().setSetting(
                SESSION_PROPERTY_CURRENT_DATABASE_VERSION_COUNT, String.valueOf(pVersion));
        }

        /**
         * @return The Name of the Local Db
         */
        public String getLocalDbName() {
            return LOCAL_DB_NAME;
        }
    }

    /**
     * Implementation for the {@link TessLocalDbConfig} interface used by the
     * {@link LocalDbFacadeImpl}.
     */
    private static class TessLocalDbConfigImpl implements TessLocalDbConfig {
        /**
         * Session Hash Key used to access the corresponding setting with the same key in Application Properties file, to
         * hold the Extended Database version count.
         */
        private static final String SESSION_PROPERTY_CURRENT_EXTENDED_DATABASE_VERSION_COUNT =
                        "CURRENT_EXTENDED_DATABASE_VERSION_COUNT";

        public String getDbPathForCurrentUser() {
            long userId = SessionProperties.getInstance().getUserId();
            // The extended database lives under ".../db/<userId>/extendedlocal/", beside the main
            // database files.
            return UACHelper.getInstance().getAppDataPath() + File.separator
                            + LocalDbConfiguratorImpl.LOCAL_DB_PATH + File.separator
                            + userId + File.separator
                            + "extendedlocal" + File.separator;
        }

        /**
         * Loads and returns the current version of the database from the container.
         *
         * @return The current version of the database from the container.
         *         Newer versions are higher integer values than older versions.
         */
        public int getVersion() {
            int version = -1;

            String dbVersionStr = SessionProperties
                    .getInstance()
                    .getSetting(SESSION_PROPERTY_CURRENT_EXTENDED_DATABASE_VERSION_COUNT);

            if (dbVersionStr != null) {
                try {
                    version = Integer.decode(dbVersionStr.trim());
                } catch (NumberFormatException nfe) {
                    // Failed to retrieve or parse application settings. Create new Database rather than crash the app!
                    version = -1;
                }
            }

            return version;
        }

        /**
         * Sets the current version from the database to the container. Use this when
         * performing migration or initialization of the database.
         *
         * @param version The current version of the database from the container.
         */
        public void setVersion(int version) {
            SessionProperties
                .getInstance()
                    .setSetting(SESSION_PROPERTY_CURRENT_EXTENDED_DATABASE_VERSION_COUNT, String.valueOf(version));
        }

        public String getLocalDbName() {
            return "ma3localdb";
        }

        public boolean inMemoryOnly() {
            return false;
        }
    }

    /**
     * This method performs verification of the local storage upon request. The
     * local storage must have been started before this is executed, and the
     * verification is only done when the server is available.
     *
     * @param pDataGetter the object used for delete time stamp.
     * @param pProgressTracker the progress tracker.
     */
    public static void verifyStorage(StaticDataGetter pDataGetter, ProgressMonitor pProgressTracker) {
        if (!aStarted) {
            throw new IllegalStateException(
                "Local persistence not started, cannot verify when local persitence not started!");
        }

        if (ServerConnectionManagerFactory.getInstance().getServerConnectionManager()
            .serverAvailable(true)) {

            long lastDeleteTimeStamp;
            // This parse runs outside the try, so a stored value that is not a number throws
            // NumberFormatException to the caller.
            long lastLocalDbVersionInSessionSettings = Long.parseLong(SessionProperties
                .getInstance().getSetting(PROPERTY_LOCALDB_CLEANUP_LAST_DATE_LONG,
                    NEW_DB_TIMESTAMP));
            try {
                lastDeleteTimeStamp = pDataGetter.getLastDeleteTimeStamp();
                LocalBlobRepository blobRepo = LocalDbRepoAccess.getBlobRepo();

                LocalStorageVerifier verifier = new LocalStorageVerifier(blobRepo);
                verifier.verifyStorage(lastLocalDbVersionInSessionSettings);

                // Remember the server's last delete time stamp for the next verification.
                SessionProperties
                .getInstance()
                .setSetting(PROPERTY_LOCALDB_CLEANUP_LAST_DATE_LONG,
                    Long.toString(lastDeleteTimeStamp));
            }
            catch (Exception e) {
                // Any verification error is logged and swallowed; startup goes on.
                aLogger.error(CoreErrorCodes.EC_A3_059, "Failed to verify local storage: "
                        + e.getMessage(), e);
            }
        }
    }
}
