package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.localdb.crypto.StringCrypter;
import com.velnenor.cs.ma.fc.localdb.sql.CryptoConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Controller for local database.
 *
 */
public final class LocalDb {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * JDBC driver class name.
     */
    public static final String DB_DRIVER = "org.hsqldb.jdbcDriver";

    /**
     * DB Connection prefix
     */
    public static final String DB_CONNECTION_PREFIX = "jdbc:hsqldb:";

    /**
     * integer value for Id not set (for local db).
     */
    public static final int INT_DB_ID_NULL = -1;

    /**
     * long value for Id not set (for local db).
     */
    public static final long LONG_DB_ID_NULL = -1;

    private static Connection aConnection;

    /**
     * new String gives a private instance, so no interned "INSERT_LOCK_OBJECT" literal elsewhere
     * can share this monitor.
     */
    private static final String INSERT_LOCK_OBJECT = new String("INSERT_LOCK_OBJECT");

    private LocalDb() {
    }

    /**
     * Initializes the local DB use.
     *
     * To connect to an in-memory database, use url = jdbc:hsqldb:mem:mymemdb
     *
     * To connect to an http database, use url = jdbc:hsqldb:hsql://localhost/xdb
     *
     * @param aUrl the url of the db. For embedded service, the url should contain the path to the database.
     * @param aUserName - the username of the db.
     * @param aPasswd - the password to use when connecting to the db.
     * @param aEncryptionKey - encryption key to encrypt/decrypt data in the local DB.
     * @throws SQLException - if the connection to the db fails.
     * @throws ClassNotFoundException - if the db driver was not found.
     */
    public static synchronized void init(String aUrl, String aUserName, String aPasswd, byte[] aEncryptionKey)
            throws SQLException, ClassNotFoundException {
        // Init is idempotent while a connection is open, so repeated calls keep the first key and
        // credentials.
        if (aConnection == null || aConnection.isClosed()) {
            Class.forName(DB_DRIVER);
            String url = DB_CONNECTION_PREFIX + aUrl;
            aLogger.debug("database url:'" + url + "'");
            Connection con = DriverManager.getConnection(url, aUserName, aPasswd);

            StringCrypter stringCrypter = new StringCrypter(aEncryptionKey);
            // Every access goes through the crypto wrapper so stored strings are encrypted with
            // the given key.
            aConnection = new CryptoConnection(con, stringCrypter);

            // wake up waiting threads
            LocalDb.class.notifyAll();
        }
    }

    /**
     * Returns the connection used for the local db.
     *
     * @return the connection.
     */
    static synchronized Connection getConnection() {
        return aConnection;
    }

    /**
     * Shuts down the database, if initialized.
     *
     * @throws SQLException
     *             if custom sql error is encountered.
     */
    public static synchronized void shutdown() throws SQLException {
        if (aConnection != null) {
            // SHUTDOWN makes HSQLDB write and close its files before the JDBC connection closes;
            // clearing the field allows a later init.
            aConnection.createStatement().execute("SHUTDOWN");
            aConnection.close();
            aConnection = null;
        }
    }

    /**
     * Gets an object used for locking inserts.
     *
     * @return an object used for locking inserts.
     */
    public static Object getInsertLockObject() {
        return INSERT_LOCK_OBJECT;
    }
}
