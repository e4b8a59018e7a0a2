package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.BlobIdTranslator;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of @see LocalIconRepo and provides access to stored icons.
 * 
 */
class LocalIconRepoImpl extends AbstractLocalDbObject implements LocalIconRepo {

    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final IconFileIO aIconFileIO;

    private static final String INSERT_ICON_SQL = "INSERT INTO tblIcon( icn_server_id, icn_server_lastupdated, icn_server_name)" +
                                                    " VALUES(?,?,?)";

    private static final String GET_ICON_ID_SQL = "SELECT icn_local_pk FROM tblIcon " +
                                                    "WHERE icn_server_id = ? AND icn_server_lastupdated = ? ";

    /**
     * Initiates an instance with specified icon directory.
     * 
     * @param iconDirectory icon directory path.
     */
    LocalIconRepoImpl(File iconDirectory) {
        aIconFileIO = new IconFileIO(iconDirectory);
    }

    /**
     * @see com.velnenor.cs.ma.fc.localdb.LocalIconRepo#isIconInRepo(long, long)
     */
    @Override
    public boolean isIconInRepo(long iconId, long iconLastUpdated) throws SQLException {
        // -1 is the not-found marker returned by getLocalIconId, so a stored key of -1 would read
        // as absent.
        return (getLocalIconId(iconId, iconLastUpdated) != OBJECT_NOT_IN_DB);
    }

    /**
     * @see com.velnenor.cs.ma.fc.localdb.LocalIconRepo#storeIcon(com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon)
     */
    @Override
    public synchronized int storeIcon(DataIcon icon)
                                                    throws SQLException, IOException {

        // The icon file is written before the row is inserted, so a failed insert leaves a file on
        // disk with no matching row.
        String iconId = BlobIdTranslator.buildIconBlobIdentifier(icon);
        aIconFileIO.writeIconBytes(iconId, icon.getIconFile());


        Connection localConn = getConnection();
        PreparedStatement statement = null;

        try {

            aLogger.debug("Inserting icon, synch data: " + icon.getIconId()
                                                + ", " + DbUtil.getStringDateFromLong(icon.getIconLastUpdated())
                                                + ", " + icon.getIconName());

            // The insert and the read of the last inserted id share one lock so another insert
            // cannot run between them and make getLastInsertedId return the wrong row.
            synchronized (this.getInsertLockObject()) {
                statement = localConn.prepareStatement(INSERT_ICON_SQL);

                statement.setLong(1, icon.getIconId());
                statement.setLong(2, icon.getIconLastUpdated());
                statement.setString(3, icon.getIconName());
                statement.execute();

                return getLastInsertedId();
            }
        } finally {
            DbUtil.closeStatement(statement);
        }
    }

    /**
     * Retrieves an icon identifier given specified icon server id and last update time.
     * Returns -1 if the icon was not found.
     * 
     * @param iconId icon server id
     * @param iconLastUpdated icon server last updated time
     *
     * @return icon identifier
     * 
     * @throws SQLException if there is an error reading from local repository.
     */
    private int getLocalIconId(long iconId, long iconLastUpdated)
                                                throws SQLException {

        if (aLogger.isTraceEnabled()) {
            aLogger.trace("Get Icon with serverIconId: " + iconId
                                                    + ", serverLastUpdated: " + iconLastUpdated);
        }

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            Connection conn = getConnection();

            preparedStatement = conn.prepareStatement(GET_ICON_ID_SQL);

            preparedStatement.setLong(1, iconId);
            preparedStatement.setLong(2, iconLastUpdated);

            resultSet = preparedStatement.executeQuery();

            // No row for this server id and update time means the icon is not stored; only the
            // first matching row is used.
            if (!resultSet.next()) {
                return OBJECT_NOT_IN_DB;
            }

            return resultSet.getInt(1);
        } finally {
            DbUtil.closeResultSet(resultSet);
            DbUtil.closeStatement(preparedStatement);
        }
    }

    /**
     * Retrieves icon data from the local database.
     * Does not touch the filesystem.
     * 
     * @param serverIconId the id assigned by the MA server.
     * 
     * @return data related to the icon, or null if no icon was found 
     * 
     * @throws SQLException in case of problems with the local DB. 
     */
    private static IconDBResult getIconForServerId(long serverIconId)
                                        throws SQLException {

        IconDBResult ret = null;
        final String iconSQL = "SELECT icn_server_lastupdated, icn_server_name FROM tblIcon WHERE icn_server_id = ?";

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        String newestName = "";

        try {
            Connection conn = getConnection();

            preparedStatement = conn.prepareStatement(iconSQL);

            preparedStatement.setLong(1, serverIconId);

            resultSet = preparedStatement.executeQuery();


            // Starting at 0 means rows with an update time of 0 or less are never picked, and if
            // all rows are like that the method returns null.
            long latestLastUpdatedDate = 0;

            while (resultSet.next()) {
                long tmpLatestLastUpdated = resultSet.getLong(1);

                // Keeps the name from the row with the greatest update time; on a tie the earlier
                // row wins. For times 100, 300, 200 the name from the 300 row is returned.
                if (tmpLatestLastUpdated > latestLastUpdatedDate) {
                    latestLastUpdatedDate = tmpLatestLastUpdated;
                    newestName = resultSet.getString(2);
                }
            }

            if (latestLastUpdatedDate > 0) {
                ret = new IconDBResult(latestLastUpdatedDate, newestName);
            }

            return ret;

        } finally {
            // Only the statement is closed here, not the result set.
            DbUtil.closeStatement(preparedStatement);
        }
    }

    /**
     * Checks for icons that are in the DB but missing in the file system
     * and removes them from the DB.
     *
     * @throws SQLException
     */
    @Override
    public void removeIconsWithMissingDataFiles() throws SQLException {
        /* Get all icons in the DB and, for each, check if its file exists. */
        int removalCount = 0;

        // File names are put in a set so each row's check is a constant time lookup instead of a
        // scan of the directory listing.
        Set<String> existingFiles = new HashSet<String>();
        existingFiles.addAll(aIconFileIO.getAllIconFileNames());

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            Connection conn = getConnection();
            preparedStatement = conn.prepareStatement("SELECT icn_local_pk, " +
                                                            " icn_server_id, " +
                                                            "icn_server_lastupdated, " +
                                                            "icn_server_name FROM tblIcon");

            resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {
                int localDbIconId = resultSet.getInt(1);
                // The file name is rebuilt from server id and update time, the same identifier
                // storeIcon uses when writing the file.
                String filename = BlobIdTranslator.buildIconBlobIdentifier(
                                                                resultSet.getLong(2),
                                                                resultSet.getLong(3));

                if (!existingFiles.contains(filename)) {
                    // Rows are deleted while the select's result set is still open on the same
                    // connection.
                    deleteIcon(localDbIconId);
                    removalCount++;
                }
            }

        } finally {
            DbUtil.closeStatement(preparedStatement);
            DbUtil.closeResultSet(resultSet);
        }
        if (removalCount > 0) {
            aLogger.info("Removed info about " + removalCount + " non-exisiting icons from local DB");
        } else {
            aLogger.debug("All icons in the local DB exists in the filesystem.");
        }
    }

    /**
     * Deletes an icon from the local database. Does not affect the filesystem
     * or the central repository.
     *
     * @param localDbIconId
     * @throws SQLException
     */
    synchronized void deleteIcon(int localDbIconId) throws SQLException {
        aLogger.debug("Trying to delete icon, local id: " + localDbIconId);

        final String deleteIconSQL = "DELETE FROM tblIcon WHERE icn_local_pk = ? ";
        PreparedStatement preparedStatement = null;

        try {
            final Connection conn = getConnection();

            preparedStatement = conn.prepareStatement(deleteIconSQL);
            preparedStatement.setInt(1, localDbIconId);

            preparedStatement.execute();

        } finally {
            DbUtil.closeStatement(preparedStatement);
        }
    }


    /**
     * Retrieves the icon for given icon server id from the local repository.
     * 
     * Returns null if no valid icon was found in the local repository.
     * Returns an instance of {@link File} that denotes the icon binary in the local file system
     * and is supposed to contain the icon of the specified serverIconId.
     * The file represented by the returned object may not be present in the file system.
     * 
     *  @param serverIconId the id assigned by the MA server.
     *  @return file instance for the icon, may or may not denote an existing file.
     *  @throws SQLException in case of problems reading from local DB.
     */
    @Override
    public File getIconImageFile(long serverIconId) throws SQLException {

        IconDBResult newestIcon = getIconForServerId(serverIconId);

        if (newestIcon != null) {

            // Uses the newest update time, so older versions of the same icon are never returned.
            String iconId = BlobIdTranslator.buildIconBlobIdentifier(serverIconId, newestIcon.getLastUpdated());

            // The returned file may not exist; callers must check before reading it.
            return aIconFileIO.getIconFile(iconId);
        }

        return null;
    }

    /**
     * Simplistic icon local DB data holder with name and last updated.
     */
    private static class IconDBResult {
        private final long aLastUpdated;
        private final String aName;

        /**
         * Creates a new IconDBResult.
         *
         * @param newestLastUpdated icon last updated time
         * @param newestName icon name
         */
        IconDBResult(long newestLastUpdated, String newestName) {
            super();
            aLastUpdated = newestLastUpdated;
            aName = newestName;
        }

        /**
         * Retrieves icon last updated.
         *
         * @return icon last updated.
         */
        long getLastUpdated() {
            return aLastUpdated;
        }

        /**
         * Retrieves icon name.
         *
         * @return icon name
         */
        String getName() {
            return aName;
        }
    }

}
