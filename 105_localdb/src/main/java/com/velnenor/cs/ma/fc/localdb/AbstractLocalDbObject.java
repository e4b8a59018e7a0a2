package com.velnenor.cs.ma.fc.localdb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Abstract class for local database objects.
 *
 * It contains methods that are used for DB.
 *
 */
abstract class AbstractLocalDbObject {

    /** constant for not in db. */
    static final int OBJECT_NOT_IN_DB = -1;

    /**
     * Get the db connection.
     *
     * @return the db connection used for the local database.
     */
    static Connection getConnection() {
        return LocalDb.getConnection();
    }

    /**
     * Get an object used for locking inserts.
     *
     * @return an object used for locking inserts.
     */
    static Object getInsertLockObject() {
        return LocalDb.getInsertLockObject();
    }

    /**
     * Gets the lastly inserted database id for this session.
     *
     * @return lastly inserted database id.
     * @throws SQLException if unable to retrieve the id.
     */
    static synchronized int getLastInsertedId() throws SQLException {
        // The method is synchronized on the class, but the connection is shared, so callers hold
        // the insert lock around the insert and this call to keep another insert from moving the
        // identity value between them.
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = getConnection().createStatement();
            // HSQLDB's IDENTITY() returns the last identity value generated on this connection,
            // which is why the same connection as the insert must be used.
            rs = stmt.executeQuery("CALL IDENTITY()");

            if (rs != null) {
                // The return value of next() is not checked, so an empty result set makes getInt
                // throw SQLException instead of returning OBJECT_NOT_IN_DB.
                rs.next();
                return rs.getInt(1);
            } else {
                return OBJECT_NOT_IN_DB;
            }
        } finally {
            DbUtil.closeResultSet(rs);
            DbUtil.closeStatement(stmt);
        }
    }
}
