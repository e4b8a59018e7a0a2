package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Util class used for DBhandling.
 *
 */
public class DbUtil {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * SQLSTATE class 23 is integrity constraint violation, e.g. a duplicate key on insert.
     */
    private static final String INTEGRITY_VIOLATION_STATE = "23000";
    /**
     * SimpleDateFormat is not thread-safe, so every use is synchronized on this shared instance;
     * it formats in the JVM default time zone.
     */
    private static SimpleDateFormat aDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Checks if the exception was caused by an integrity violation.
     *
     * @param aE
     *            - the caught exception to check
     * @return true if the SQL state does indicate integrity violation.
     */
    static boolean isIntegrityViolation(SQLException aE) {
        String state = aE.getSQLState();
        return INTEGRITY_VIOLATION_STATE.equals(state);
    }

    /**
     * Closes statement if not null.
     *
     * @param aStmt
     *            - the statement.
     */
    static void closeStatement(Statement aStmt) {
        try {
            if (aStmt != null) {
                aStmt.close();
            }
        } catch (SQLException e) {
            // Close failures are only logged so cleanup in finally blocks never hides the original
            // exception.
            aLogger.info("Failed to close statement: " + e.getMessage());
        }
    }

    /**
     * Closes a result set if not null.
     *
     * @param aRs
     *            - the result set.
     */
    static void closeResultSet(ResultSet aRs) {
        try {
            if (aRs != null) {
                aRs.close();
            }
        } catch (SQLException e) {
            aLogger.info("Failed to close result set: " + e.getMessage());
        }
    }

    /**
     * Executes SQL statements that returns no result.
     *
     * @param aCon
     *            - DB connection.
     * @param aStatements
     *            - statements to execute
     * @throws SQLException
     *             - if SQL error occurs while executing statements.
     */
    protected static void executeUpdateStatements(Connection aCon, String... aStatements) throws SQLException {
        Statement stmt = aCon.createStatement();
        try {
            for (String sql : aStatements) {
                // Each statement is upper-cased with a fixed locale so that a locale such as
                // Turkish cannot change letters like 'i'; this also upper-cases any string
                // literals in the SQL.
                stmt.executeUpdate(sql.toUpperCase(Locale.ENGLISH));
            }
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * Converts a long to a formatted date string ("yyyy-MM-dd HH:mm:ss").
     *
     * @param aDate
     *            long representation of a date.
     * @return formatted String representation of the long date.
     */
    public static String getStringDateFromLong(long aDate) {
        synchronized (aDateFormat) {
            return aDateFormat.format(new Date(aDate));
        }
    }

    /**
     * Private constructor only containing static methods.
     */
    private DbUtil() {
    }

    /**
     * Constructs an alter table add column SQL statement.
     *
     * @param aTableName
     *            - the name of the table to add column to.
     * @param aColumnName
     *            - the name of the column to add.
     * @param aDataType
     *            - the data type of the column.
     * @return - the SQL clause.
     */
    protected static String getAddColumn(String aTableName, String aColumnName, String aDataType) {
        // Names and type are concatenated unquoted, so they must be trusted identifiers, not user
        // input.
        return new StringBuilder("ALTER TABLE ").append(aTableName).append(" ADD COLUMN ")
                .append(aColumnName).append(" ").append(aDataType).toString();
    }
}
