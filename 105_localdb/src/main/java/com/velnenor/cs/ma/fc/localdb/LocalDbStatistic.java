package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.trackingsign.TrackingSigning;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution.DeviceSoftwareInfo;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticSession;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.velnenor.cs.ma.fc.localdb.internal.LocalDBErrorCodes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides methods to save/load statistic entries to/from the db.
 */
public class LocalDbStatistic
extends AbstractLocalDbObject implements LocalDbStatisticConstants {


    private static LoggerInterface logger = LoggingHandler.createLogger();


    /**
     * Inserts to tblStatisticSession.
     *
     * <p>Local_pk is extracted by searching after the entry immediately after the insert.</p>
     *
     * @param pOSInfo The OS info
     * @param pOSPatchLevel The OS patch level
     * @param pNgSessionId The next generation session id
     * @param pMA3Info The MA3 version string
     * @param pMA3InstallPaclVersion The version of the latest installed PaCL
     * @param pClientId The id of the client
     * @param pClientVersion The version of the client running the session
     * @param pAttributeClientMap extra attributes of the session
     * @return The local_pk of the persisted session.
     * @throws SQLException
     *             Thrown if something went wrong when interacting with the db.
     */
    public static synchronized int insertStatisticSession(String pOSInfo,
            String pOSPatchLevel,
            long pNgSessionId,
            String pMA3Info,
            String pMA3InstallPaclVersion,
            String pClientId,
            String pClientVersion,
            Map<String, String> pAttributeClientMap)
                    throws SQLException {

        if (pClientVersion == null) {
            throw new IllegalArgumentException("pClientVersion must not be null");
        }

        String sql = "";

        int id = OBJECT_NOT_IN_DB;

        sql = insertStatement("tblStatisticSession", TBL_STATISTIC_SESSION_COLUMNS);

        PreparedStatement stmt = null;

        try {
            // The insert and getLastInsertedId share one lock so that no other insert runs in
            // between. If it did, the id read back could belong to another row.
            synchronized (getInsertLockObject()) {
                stmt = getConnection().prepareStatement(sql);

                // The order of the bound values must match TBL_STATISTIC_SESSION_COLUMNS after its
                // first column. Reordering either side silently stores values in the wrong
                // columns.
                int cursor = 1;
                stmt.setString(cursor++, pOSInfo);
                stmt.setString(cursor++, pOSPatchLevel);
                stmt.setLong(cursor++, pNgSessionId);
                stmt.setLong(cursor++, System.currentTimeMillis());
                stmt.setString(cursor++, pClientVersion);

                // These are fixed filler values for the client type and server session id columns.
                // A real server session id is written later by synchronizeStatistics.
                stmt.setString(cursor++, "NOT IMPL (LocalDbStatistic)");
                stmt.setInt(cursor++, -1);
                stmt.setString(cursor++, pMA3Info);
                stmt.setString(cursor++, pMA3InstallPaclVersion);
                stmt.setString(cursor++, pClientId);

                stmt.execute();

                id = getLastInsertedId();
            }
        } finally {
            DbUtil.closeStatement(stmt);
        }


        // ==========================================
        // Adding extra parameter according to hashMap
        // ==========================================
        insertSessionAttributes(id, pAttributeClientMap);

        return id;

    }

    private static synchronized void insertSessionAttributes(final int pId,
            Map<String, String> pAttributeClientMap) throws SQLException {
        String sql = insertStatement(
                "tblSessionAttributes", TBL_SESSION_ATTRIBUTES_COLUMNS);

        PreparedStatement stmt = null;

        Iterator<String> iter = pAttributeClientMap.keySet().iterator();

        try {
            synchronized (getInsertLockObject()) {
                stmt = getConnection().prepareStatement(sql);

                // One prepared statement is reused for every attribute; the cursor restarts at 1
                // for each row. An empty map inserts nothing.
                while (iter.hasNext()) {
                    int cursor = 1;

                    String key = iter.next();
                    String value = pAttributeClientMap.get(key);


                    stmt.setInt(cursor++, pId);
                    stmt.setString(cursor++, key);
                    stmt.setString(cursor++, value);

                    stmt.execute();
                }
            }
        } finally {
            DbUtil.closeStatement(stmt);
        }
    }

    /**
     * Inserts to tblStatisticExecution.
     *
     *
     * <p>Execution_pk is extracted by searching after the entry immediately after the insert.</p>
     *
     * @param pStatisticExecution the DataStatisticExecution to store
     * @param pSessionPk session pk in local DB
     * @return The pk of the freshly persisted execution. If
     * something went wrong, a -1 is returned instead.
     */
    public static synchronized int insertStatisticExecution(
            DataStatisticExecution pStatisticExecution,
            int pSessionPk) {

        String sql = "";
        PreparedStatement stmt = null;
        int executionPK = OBJECT_NOT_IN_DB;
        try {

            // The execution row is held under the insert lock so that executionPK is this row's
            // key. Software info and key/value entries are written afterwards, each under its own
            // lock.
            synchronized (getInsertLockObject()) {
                sql = insertStatement("tblStatisticExecution",
                        TBL_STATISTIC_EXECUTION_COLUMNS);
                stmt = getConnection().prepareStatement(sql);
                int cursor = 1;

                stmt.setInt(cursor++, pSessionPk);
                stmt.setString(cursor++, pStatisticExecution.getCommunicatorType());
                stmt.setString(cursor++, pStatisticExecution.getIMEI());
                stmt.setLong(cursor++, pStatisticExecution.getCreationDate());
                stmt.setLong(cursor++, pStatisticExecution.getResult());
                stmt.setLong(cursor++, pStatisticExecution.getScriptId());
                stmt.setLong(cursor++, pStatisticExecution.getDomainId());
                stmt.setLong(cursor++, pStatisticExecution.getScriptVersion());
                stmt.setLong(cursor++, pStatisticExecution.getScriptErrorRowNumber());
                stmt.setString(cursor++, pStatisticExecution.getOtherInformation());

                stmt.setString(cursor++, pStatisticExecution.getModel());
                stmt.setLong(cursor++, pStatisticExecution.getStateNbr());
                stmt.setString(cursor++, pStatisticExecution.getDongleId());
                stmt.setString(cursor++, pStatisticExecution.getCid());
                stmt.setString(cursor++, pStatisticExecution.getOtpCid());

                stmt.execute();
                executionPK = getLastInsertedId();
            }

            // If the insert itself threw, this line and the key/value storing are skipped and -1
            // is returned. Software-info failures are logged in insertDeviceSoftwareInfo, and this
            // method still returns the pk.
            insertDeviceSoftwareInfo(executionPK, pStatisticExecution.getAllSwInfoList());

            String clientTimeOffset = Long.toString(
                    pStatisticExecution.getCreatedOnClientTimeZoneOffset());

            Map<String, String> map = new HashMap<String, String>();
            // Values the execution table has no column for are kept as key/value pairs under these
            // names. getStatisticSessions reads them back with the same keys, so the names must
            // stay in step. Optional values are only added when they are non-null.
            map.put("ExitState", pStatisticExecution.getExitState());
            map.put("SalesItemId", pStatisticExecution.getSalesItemId());
            map.put("ClientTimeOffset", clientTimeOffset);
            Long warrantyTimestamp = pStatisticExecution.getWarrantyTimestamp();
            if (warrantyTimestamp != null) {
                map.put("WarrantyTimestamp", warrantyTimestamp.toString());
            }
            Long productId = pStatisticExecution.getProductId();
            if (productId != null) {
                map.put("ProductId", productId.toString());
            }
            List trackingIdentifiers = pStatisticExecution.getTrackingIdentifiers();
            if (trackingIdentifiers != null) {
                map.putAll(TrackingIdentifierSerializer.toStringMap(trackingIdentifiers));
            }
            map.put("AccessorySerialNumber", pStatisticExecution.getAccessorySerialNumber());
            map.put("DRMKeys", pStatisticExecution.getDRMKeysAsString());
            map.put("MEID", pStatisticExecution.getMEID());
            map.put("LogicName", pStatisticExecution.getLogicName());
            map.put("LogicVersion", pStatisticExecution.getLogicVersion());

            LocalDbStatisticExecutionMap.storeKeyValueMap(executionPK, map);

        } catch (SQLException sqle) {
            logger.error(LocalDBErrorCodes.EC_B4_026,
                    "Failed to store session statistics.", sqle);
        } finally {
            DbUtil.closeStatement(stmt);
        }

        return executionPK;
    }

    //__________________
    //
    // DeviceSoftwareInfo
    //__________________
    /**
     * Stores each non-empty software info in the list.
     * @param pExecutionPK the pk of the reported execution in the DB
     * @param pSwInfoList List of software info to be stored to database
     */
    static void insertDeviceSoftwareInfo(int pExecutionPK,
            List<DeviceSoftwareInfo> pSwInfoList) {
        // Empty entries are skipped here and again in the single-item overload, so either entry
        // point leaves empty info out.
        for (int i = 0; i < pSwInfoList.size(); i++) {
            DeviceSoftwareInfo tmpInfo = pSwInfoList.get(i);
            if (!tmpInfo.isEmpty()) {
                insertDeviceSoftwareInfo(pExecutionPK, tmpInfo);
            }
        }
    }

    /**
     * Persists information about a software installed in a device
     * @param pExecutionPK the pk of the reported execution in the DB
     * @param pSwInfo Software information to be stored to database
     *
     */
    static void insertDeviceSoftwareInfo(int pExecutionPK,
            DeviceSoftwareInfo pSwInfo) {

        if (pSwInfo.isEmpty()) {
            return;
        }

        String sql = insertStatement("tblStatisticDeviceSoftware",
                TBL_STATISTIC_DEVICE_SOFTWARE_COLUMNS);


        // The update context is stored as an int and turned back by toDeviceUpdateContext when
        // reading. The two conversions must stay symmetric.
        int beforeInt = DeviceUpdateContextConverter.toInt(pSwInfo.getDeviceUpdateContext());

        PreparedStatement stmt = null;

        try {
            synchronized (getInsertLockObject()) {
                stmt = getConnection().prepareStatement(sql);

                int cursor = 1;
                stmt.setInt(cursor++, pExecutionPK);
                stmt.setString(cursor++, pSwInfo.getSwType());
                stmt.setInt(cursor++, beforeInt);
                stmt.setInt(cursor++, pSwInfo.getSequenceNumber());
                stmt.setString(cursor++, pSwInfo.getSwNumber());
                stmt.setString(cursor++, pSwInfo.getSwVersion());

                stmt.execute();

            }

        } catch (SQLException sqle) {
            logger.error(LocalDBErrorCodes.EC_B4_027,
                    "Failed to store device software information in the local database.", sqle);
        } finally {
            DbUtil.closeStatement(stmt);
        }

    }

    //__________________
    //
    // Select
    //__________________

    /**
     * Fetches sessions as DataStatisticSession[].
     * @return An DataStatisticSession-array with either data from db or an
     * empty array.
     * @throws SQLException Thrown if something went wrong when interacting
     * with the db.
     *
     */
    @SuppressWarnings("javadoc")
    public static synchronized DataStatisticSession[] getStatisticSessions()
            throws SQLException {

        // Prepare the statements
        String strSessionSelect = selectAllStatement("tblStatisticSession");
        // Each child query takes the parent key as its only parameter and is re-run once per
        // parent row.
        String strExecutionSelect = selectAllStatement("tblStatisticExecution",
                new String[] { "se_sse_local_fk" });
        String strDeviceSoftwareSelect = selectAllStatement("tblStatisticDeviceSoftware",
                new String[] { "sds_sse_index_fk" });
        String strSessionAttributesSelect = selectAllStatement("tblSessionAttributes",
                new String[] { "sa_sse_local_fk" });


        PreparedStatement pstmtSsi = null;
        PreparedStatement pstmtSe = null;
        PreparedStatement pstmtSds = null;
        PreparedStatement pstmtSa = null;

        ResultSet rsSsi = null;
        ResultSet rsSe = null;
        ResultSet rsSds = null;
        ResultSet rsSa = null;


        List<DataStatisticSession> vSessionList = new ArrayList<DataStatisticSession>();
        List<DataStatisticExecution> vExecutionList = new ArrayList<DataStatisticExecution>();

        try {
            pstmtSsi = getConnection().prepareStatement(strSessionSelect);
            pstmtSe = getConnection().prepareStatement(strExecutionSelect);
            pstmtSds = getConnection().prepareStatement(strDeviceSoftwareSelect);
            pstmtSa = getConnection().prepareStatement(strSessionAttributesSelect);


            rsSsi = pstmtSsi.executeQuery();

            while (rsSsi.next()) {
                int sessionLocalPk = rsSsi.getInt(1);

                // A fresh map per session, so attributes never leak between sessions.
                Map<String, String> pAttributeClientMap = new HashMap<String, String>();

                // get all StatisticExecutions connected to the session id:
                pstmtSe.setInt(1, sessionLocalPk);
                rsSe = pstmtSe.executeQuery();

                while (rsSe.next()) {

                    // se_local_pk
                    int executionLpk = rsSe.getInt(1);

                    DataStatisticExecution exe;


                    // ====================================
                    //
                    // Get stored values from keyFigures
                    //
                    // ====================================

                    Map<String, String> storedValues = LocalDbStatisticExecutionMap
                            .readKeyValueMap(executionLpk);

                    // Missing keys read as null. A null or non-numeric ClientTimeOffset makes
                    // parseInt throw, and the offset then falls back to 0.
                    String clientTimeOffset = storedValues.get("ClientTimeOffset");
                    String productId = storedValues.get("ProductId");
                    String accessorySerialNumber = storedValues.get("AccessorySerialNumber");
                    String drmKeys = storedValues.get("DRMKeys");
                    String meid = storedValues.get("MEID");
                    String warrantyTimestampString = storedValues.get("WarrantyTimestamp");
                    Long warrantyTimestamp = null;
                    if (warrantyTimestampString != null) {
                        // Unlike the other numeric keys, a malformed WarrantyTimestamp is not
                        // caught and aborts the whole read.
                        warrantyTimestamp = Long.parseLong(warrantyTimestampString);
                    }
                    String logicName = storedValues.get("LogicName");
                    String logicVersion = storedValues.get("LogicVersion");
                    List trackingIdentifiers =
                            TrackingIdentifierSerializer.toIdentifierList(storedValues);

                    // ====================================
                    //
                    // End of values from keyFigures
                    //
                    // ====================================

                    // If we got ClientTimeOffset: Okay! If not: zero
                    int createdOnClientTimeZoneOffset = 0;
                    // The warranty flag is never read from storage; every loaded execution gets
                    // false.
                    boolean warranty = false;
                    try {
                        createdOnClientTimeZoneOffset = Integer.parseInt(clientTimeOffset);
                    } catch (NumberFormatException ignore) {
                        logger.debug("Failed to get client time offset, probably not set: "
                                + ignore.getMessage());
                    }

                    long createdOnClient = rsSe.getLong("se_created_on_client");

                    exe = new DataStatisticExecution(
                            rsSe.getString("se_communicatortype"),
                            rsSe.getString("se_imei"),
                            warranty,
                            (int) rsSe.getLong("se_result_code"),
                            (int) rsSe.getLong("se_state"),
                            rsSe.getString("se_model"),
                            rsSe.getLong("se_serverscriptid"),
                            rsSe.getLong("se_serverscriptversion"),
                            rsSe.getString("se_otherinfo"),
                            rsSe.getLong("se_erroronrownbr"),
                            rsSe.getLong("se_serverscriptdomainid"),
                            rsSe.getString("se_dongle_id"),
                            rsSe.getString("se_flash_cid"),
                            rsSe.getString("se_otp_cid"),
                            storedValues.get("SalesItemId"),
                            storedValues.get("ExitState"),
                            executionLpk,
                            parseToLongOrNull(productId),
                            accessorySerialNumber,
                            drmKeys,
                            meid,
                            warrantyTimestamp,
                            null,
                            logicName,
                            logicVersion);

                    exe.setCreatedOnClientDate(createdOnClient, createdOnClientTimeZoneOffset);
                    exe.setTrackingIdentifiers(trackingIdentifiers);
                    // The signature is computed before the device software rows are attached
                    // below, so it covers only the fields set so far.
                    exe.setTrackingSignature(
                            TrackingSigning.calculateSignature(exe));


                    // get all DeviceSoftware for this execution
                    pstmtSds.setInt(1, executionLpk);
                    rsSds = pstmtSds.executeQuery();
                    while (rsSds.next()) {
                        int beforeInt = rsSds.getInt("sds_before");

                        DeviceUpdateContext beforeUpdate = DeviceUpdateContextConverter
                                .toDeviceUpdateContext(beforeInt);


                        // The last argument asks the execution for a software entry, which is then
                        // filled with the stored number and version.
                        DeviceSoftwareInfo tmpInfo = exe.getDeviceSoftwareInfo(
                                rsSds.getInt("sds_sequencenumber"),
                                rsSds.getString("sds_type"),
                                beforeUpdate, true);


                        tmpInfo.setSwNumber(rsSds.getString("sds_idnumber"));
                        tmpInfo.setSwVersion(rsSds.getString("sds_version"));
                    }

                    vExecutionList.add(exe);
                }

                pstmtSa.setInt(1, sessionLocalPk);
                rsSa = pstmtSa.executeQuery();

                while (rsSa.next()) {
                    String theKey = rsSa.getString("sa_key");
                    String theValue = rsSa.getString("sa_value");

                    pAttributeClientMap.put(theKey, theValue);
                }

                // vExecutionList gathers only the current session's executions; it is cleared
                // after each session is built.
                DataStatisticExecution[] executions = new DataStatisticExecution[vExecutionList
                        .size()];
                vExecutionList.toArray(executions);

                DataStatisticSession sessi = new DataStatisticSession(
                        rsSsi.getInt("sse_local_pk"),
                        rsSsi.getString("sse_os"),
                        rsSsi.getString("sse_os_patch_level"),
                        executions,
                        rsSsi.getString("sse_ma3version"),
                        rsSsi.getString("sse_ma3installpaclversion"),
                        rsSsi.getInt("sse_server_sessionid"),
                        rsSsi.getString("sse_clienttype"),
                        rsSsi.getString("sse_client_application_id"),
                        rsSsi.getString("sse_clientid"),
                        rsSsi.getString("sse_ngsessionid"),
                        pAttributeClientMap);

                vExecutionList.clear();
                vSessionList.add(sessi);
            }

            DataStatisticSession[] sessions = new DataStatisticSession[vSessionList.size()];
            vSessionList.toArray(sessions);

            return sessions;

        } finally {
            DbUtil.closeResultSet(rsSsi);
            DbUtil.closeStatement(pstmtSsi);

            // Only the last result set of each child query is still open here. Earlier ones are
            // left to be closed when their statement is re-executed or closed.
            DbUtil.closeResultSet(rsSe);
            DbUtil.closeStatement(pstmtSe);

            DbUtil.closeResultSet(rsSds);
            DbUtil.closeStatement(pstmtSds);

            DbUtil.closeResultSet(rsSa);
            DbUtil.closeStatement(pstmtSa);
        }
    }

    /**
     * Gets the server session id of the entry.
     * @param pLocalSession the local id (local_pk from the tblStatisticSession
     * row) of the requested server id
     * @return the corresponding server id or 0 if not found in the local DB
     * @throws SQLException thrown if there is a database-related error
     */
    public static synchronized int getStatisticsServerSessionId(int pLocalSession)
            throws SQLException {
        // If setInt or executeQuery throws, the statement is still closed, because the finally
        // covers it. The result set is closed together with the statement.
        PreparedStatement stmt = getConnection()
                .prepareStatement(
                        "SELECT sse_server_sessionid FROM "
                                + "tblStatisticSession"
                                + " WHERE SSE_LOCAL_PK = ?");
        try {
            stmt.setInt(1, pLocalSession);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt("sse_server_sessionid");
            }
            logger.info("The local DB doesn't have a session with id: " + pLocalSession);
        } finally {
            DbUtil.closeStatement(stmt);
        }
        return 0;
    }

    /**
     * Deletes all the old session & executions, updates the saved server
     * session ids with the given active one.
     * @param pSessionId the currently active session
     * @param pLocalDBStatStore This array should contain the list of
     * DataStatisticSession's currently found in the local DB.
     * @param pServerSI the new server session ids for each DataStatisticSession.
     * The order should follow the one of pLocalDBStatStore
     * If null, no updates will be made
     * @throws SQLException Thrown if something went wrong when interacting
     * with the db.
     */
    public static synchronized void synchronizeStatistics(int pSessionId,
            DataStatisticSession[] pLocalDBStatStore,
            long[] pServerSI)
            throws SQLException {

        // pServerSI must be at least as long as pLocalDBStatStore, or indexing past its end
        // throws. Values are narrowed to int, so ids above Integer.MAX_VALUE wrap.
        if (pServerSI != null) {
            String sql = "UPDATE " + "tblStatisticSession"
                    + " SET sse_server_sessionid = ? "
                    + " WHERE sse_local_pk = ?";
            PreparedStatement pstmt = null;

            try {
                pstmt = getConnection()
                        .prepareStatement(sql);
                for (int i = 0; i < pLocalDBStatStore.length; i++) {
                    pstmt.setInt(1, (int) pServerSI[i]);
                    pstmt.setInt(2, pLocalDBStatStore[i].aSessionId);
                    pstmt.execute();
                }
            } finally {
                DbUtil.closeStatement(pstmt);
            }
        }

        // delete the previously saved statistics
        String sql = "DELETE FROM " + "tblStatisticSession" + " WHERE sse_local_pk != " + pSessionId;
        delete(sql);

        // The active session's row is kept, but the executions already reported for it are deleted
        // one by one.
        for (DataStatisticSession dss : pLocalDBStatStore) {
            if (dss.aSessionId == pSessionId) {
                deleteExecutions(dss.aSessionExcecutions);
                break;
            }
        }
    }

    /**
     * Deletes selected executions from the local database.
     * @param pExecutions the executions to delete
     * @throws SQLException thrown if something goes wrong
     */
    private static void deleteExecutions(DataStatisticExecution[] pExecutions)
            throws SQLException {
        String sql = "DELETE FROM " + "tblStatisticExecution" + " WHERE se_local_pk = ?";
        PreparedStatement pstmt = null;

        try {
            pstmt = getConnection().prepareStatement(sql);
            for (DataStatisticExecution e : pExecutions) {
                int localDbId = e.getLocalDbId();
                pstmt.setInt(1, localDbId);
                // A count other than 1 is logged but does not stop the remaining deletes.
                if (pstmt.executeUpdate() != 1) {
                    logger.error(LocalDBErrorCodes.EC_B4_00D,
                            "Attempted to remove non-existing execution. Id=" + localDbId);
                }
            }
        } finally {
            DbUtil.closeStatement(pstmt);
        }
    }

    private static void delete(String sql) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            pstmt = getConnection().prepareStatement(sql);
            pstmt.execute();
        } finally {
            DbUtil.closeStatement(pstmt);
        }
    }

    /**
     * Generates a "select * from X" sql statement.
     *
     * @param pFrom Table to select all columns from.
     * @param pColumnParameters Columns that needs to be set.
     * @return String with the select statement.
     */
    private static String selectAllStatement(String pFrom, String[] pColumnParameters) {
        return selectAllStatement(pFrom, pColumnParameters, "=");
    }

    /**
     * Generates a "select * from X" sql statement.
     *
     * @param pFrom Table to select all columns from.
     * @return String with the select statement.
     */
    private static String selectAllStatement(String pFrom) {
        return "SELECT * FROM "
        + pFrom;
    }

    private static String selectAllStatement(String pFrom,
            String[] pColumnParameters,
            String pOperator) {
        // Several columns are joined with commas rather than AND. Only single-column parameter
        // lists are used here.
        return "SELECT * FROM "
        + pFrom
        + " WHERE "
        + toList(pColumnParameters,
                " " + pOperator + " ?");
    }

    /**
     * Generates an "insert into X (columns) values (questions)" sql statement.
     * @param pTable Table to set values in.
     * @param pColumnParameters Columns that needs to be set.
     * @return String with the insert statement.
     */
    private static String insertStatement(String pTable, String[] pColumnParameters) {
        // The first column is skipped, both in the column list (start at 1) and in the placeholder
        // count (length - 1). That first entry is taken to be the generated key, which the
        // database fills in. A four-entry array gives three columns and "(?,?,?)".
        return "INSERT INTO "
                + pTable
                + " ("
                + toList(pColumnParameters, "", 1) + ")"
                + " VALUES "
                + toQuestion(pColumnParameters.length - 1);
    }

    /**
     * Builds a parenthesised list of pAmount comma-separated placeholders, for example 3 gives
     * "(?,?,?)". pAmount must be at least 1; with 0 the empty string has no first character to
     * strip and substring(1) throws.
     */
    private static String toQuestion(int pAmount) {
        String questionString = "";
        for (int i = 0; i < pAmount; i++) {
            questionString += ",?";
        }
        return "(" + questionString.substring(1) + ")";
    }

    private static String toList(String[] pColumnParameters, String pSuffix) {
        return toList(pColumnParameters, pSuffix, 0);
    }

    /**
     * Joins the columns from startPos onward, each followed by pSuffix, and strips the leading
     * comma. For example {"a","b","c"} with " = ?" and start 0 gives "a = ?,b = ? ,c = ?" in that
     * pattern. At least one column must remain after startPos, or substring(1) throws.
     */
    private static String toList(String[] pColumnParameters, String pSuffix, int startPos) {
        String returnString = "";

        for (int i = startPos; i < pColumnParameters.length ; i++) {
            returnString += "," + pColumnParameters[i] + pSuffix;
        }
        return returnString.substring(1);
    }

    /**
     * Replaces the NG session id of a session in the local DB.
     * @param pId entry position of the session in the table
     * @param pNgSessionId next generation session id to set
     * @throws SQLException thrown when an error occurs while accessing the DB
     */
    public static synchronized void setNGSessionId(int pId, String pNgSessionId)
            throws SQLException {
        // -1 is the value insertStatisticSession starts from, so -1 means no session and nothing
        // is updated.
        if (pId != OBJECT_NOT_IN_DB) {
            String sql = "UPDATE " + "tblStatisticSession"
                    + " SET sse_ngsessionid = ? "
                    + " WHERE sse_local_pk = ?";

            PreparedStatement pstmt = null;

            try {
                pstmt = getConnection().prepareStatement(sql);

                pstmt.setString(1, pNgSessionId);
                pstmt.setInt(2, pId);

                pstmt.execute();
            } finally {
                DbUtil.closeStatement(pstmt);
            }
        }
    }

    /**
     * Returns null for a null or non-numeric input instead of throwing.
     */
    static Long parseToLongOrNull(String pLongString) {
    	Long longValue = null;
    	if (pLongString != null) {
    		try {
    			longValue = Long.parseLong(pLongString);
    		}
    		catch (NumberFormatException ignored) {}
    	}
    	return longValue;
    }
}
