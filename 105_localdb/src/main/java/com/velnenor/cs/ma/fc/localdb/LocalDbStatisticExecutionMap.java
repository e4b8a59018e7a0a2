/*
 * Stores and reads key/value pairs attached to one execution row in tblExecutionAttributes, whose
 * schema is declared here in the same CREATE-array layout as the other statistics tables.
 * storeKeyValueMap writes each map entry as one row while holding the shared insert lock, and
 * skips entries that DbUtil reports as integrity violations. readKeyValueMap returns all pairs for
 * an execution id as a new HashMap. Both use the inherited getConnection().
 */
package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Extension to LocalDbStatistic
 *
 *
 */
class LocalDbStatisticExecutionMap extends AbstractLocalDbObject {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    static final String TBL_EXECUTION_ATTRIBUTES     = "tblExecutionAttributes";
    static final String SEA_LOCAL_PK                 = "sea_local_pk";
    static final String SEA_SE_LOCAL_FK              = "sea_se_local_fk";
    static final String SEA_KEY                      = "sea_key";
    static final String SEA_VALUE                    = "sea_value";

    static final String[] TBL_EXECUTION_ATTRIBUTES_COLUMNS    = new String[] {
                                                            SEA_LOCAL_PK,
                                                            SEA_SE_LOCAL_FK,
                                                            SEA_KEY,
                                                            SEA_VALUE
                                                  };

    static final String[] TBL_EXECUTION_ATTRIBUTES_COLUMN_META  = new String[] {
                                                            "INTEGER IDENTITY PRIMARY KEY",  // pk
                                                            "INTEGER NOT NULL", // FK to execution
                                                            "VARCHAR NOT NULL", // key
                                                            "VARCHAR"           // value

                                                      };
    /**
     * The UNIQUE clause covers execution, key and value together, so one execution may store the
     * same key twice with different values; only an exact repeat of all three is rejected.
     */
    static final String[][]  TBL_EXECUTION_ATTRIBUTES_CREATE    = {
            {TBL_EXECUTION_ATTRIBUTES},
            TBL_EXECUTION_ATTRIBUTES_COLUMNS,
            TBL_EXECUTION_ATTRIBUTES_COLUMN_META,
            { "FOREIGN KEY (sea_se_local_fk) REFERENCES tblStatisticExecution(se_local_pk) ON DELETE CASCADE, UNIQUE(sea_se_local_fk,sea_key,sea_value)" }
    };



    private static final String INSERT_ADDITIONAL_INFO =
            "insert into " + TBL_EXECUTION_ATTRIBUTES + "("
            + SEA_SE_LOCAL_FK + ", "
            + SEA_KEY         + ","
            + SEA_VALUE + ") values(?,?,?)"
            ;

    private static final String GET_ADDITIONAL_INFO =
            "select " + SEA_KEY + ","
            + SEA_VALUE
            + " from " + TBL_EXECUTION_ATTRIBUTES
            + " where " + SEA_SE_LOCAL_FK + "=?"
            ;


    static void storeKeyValueMap(int executionId, Map<String, String> keyValueMap) throws SQLException {
        PreparedStatement ps = null;

        try {
            // Holding the insert lock, which LocalDbSystemTag also takes for its writes, keeps
            // these inserts from interleaving with other writers that synchronize on it.
            synchronized (getInsertLockObject()) {
                ps = getConnection().prepareStatement(INSERT_ADDITIONAL_INFO);

                // Set once before the loop: JDBC keeps a parameter value until it is replaced, so
                // every execution reuses the execution id and only key and value change.
                ps.setInt(1, executionId);

                for (String key : keyValueMap.keySet()) {
                    String value = keyValueMap.get(key);
                    ps.setString(2, key);
                    ps.setString(3, value);
                    try {
                        ps.executeUpdate();
                    } catch (SQLException ex) {
                        // Example: storing {A=1} for execution 5 a second time repeats the triple
                        // (5, A, 1), which the UNIQUE clause rejects. If
                        // DbUtil.isIntegrityViolation classes that error as an integrity
                        // violation, the entry is logged and skipped and the loop goes on. Any
                        // other error is rethrown, and this method does not remove rows inserted
                        // earlier in the loop.
                        if (DbUtil.isIntegrityViolation(ex)) {
                            aLogger.debug("Skipping duplicate key/value: " + key + "=" + value + " for session executionId=" + executionId);
                            // Ignore
                        } else {
                            aLogger.error(LocalDBErrorCodes.EC_B4_026, "Failed to store key/values for session statistics execution Id=" + executionId, ex);
                            throw ex;
                        }
                    }

                }

            }
        }
        finally {
            DbUtil.closeStatement(ps);
        }
    }
    static Map<String, String> readKeyValueMap(int executionId) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs  = null;
        Map<String, String> keyValueMap = new HashMap<String, String>();

        try {


            ps = getConnection().prepareStatement(GET_ADDITIONAL_INFO);

            ps.setInt(1, executionId);

            rs = ps.executeQuery();

            // An execution with no rows gives an empty map, never null. The query has no ORDER BY,
            // so if a key is stored with two values, which value stays in the map depends on the
            // row order the database returns.
            while (rs.next()) {
                keyValueMap.put(rs.getString(1), rs.getString(2));
            }



        }
        finally {
            DbUtil.closeStatement(ps);
        }

        return keyValueMap;
    }

}
