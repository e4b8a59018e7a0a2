/*
 * Declares the schema of five local statistics tables as string constants. For each table there is
 * a name, constants for its column names, an array of those names, an array of SQL column types in
 * the same order, and a two-dimensional CREATE array that bundles them. Executions and session
 * attributes refer to sessions, while CXC version and device software rows refer to executions.
 * Every FOREIGN KEY clause uses ON DELETE CASCADE, so deleting one session row also deletes its
 * executions and, through them, their CXC version and device software rows.
 */
package com.velnenor.cs.ma.fc.localdb;

/**
 * Constants for statistic keys
 *
 */
interface LocalDbStatisticConstants  {


    /**
     * Two distinct integer codes, 1 and 2; they are plain int values and appear in none of the
     * column or CREATE arrays below.
     */
    public static final int SDS_SOFTWARE_TYPE_CXC = 1;
    public static final int SDS_SOFTWARE_TYPE_CDA = 2;


    /**
     * The table name is also written out inside the FOREIGN KEY clauses of the execution and
     * session attribute tables, so renaming it here means changing those clause texts too.
     */
    public static final String TBL_STATISTIC_SESSION                = "tblStatisticSession";
    public static final String SSE_LOCAL_PK                         = "sse_local_pk";
    public static final String SSE_OS                               = "sse_os";
    public static final String SSE_OS_PATCH_LEVEL                   = "sse_os_patch_level";
    public static final String SSE_USER_ID                          = "sse_userid";
    /**
     * Declared VARCHAR NOT NULL, so the date is stored as text, and a session row without it is
     * rejected, as is one without sse_os or sse_userid.
     */
    public static final String SSE_INSERT_DATE                      = "sse_insertdate";
    public static final String SSE_MA3_VERSION                      = "sse_ma3version";
    public static final String SSE_MA3_INSTALL_PACL_VERSION         = "sse_ma3installpaclversion";
    /**
     * Apart from the key, this is the only session column declared INTEGER; every other session
     * column is VARCHAR.
     */
    public static final String SSE_SERVER_SESSIONID                 = "sse_server_sessionid";
    public static final String SSE_CLIENT_ID                        = "sse_clientid";
    public static final String SSE_NG_SESSION_ID                   = "sse_ngsessionid";
    public static final String SSE_CLIENTTYPE                       = "sse_clienttype";
    public static final String SSE_CLIENT_APPLICATION_ID            = "sse_client_application_id";


    /**
     * The order here differs from the order the constants are declared in: client type and client
     * application id come before client id and ng session id, and the type array below follows
     * this order.
     */
    public static final String[] TBL_STATISTIC_SESSION_COLUMNS  =
        new String[] {

        SSE_LOCAL_PK,
        SSE_OS,
        SSE_OS_PATCH_LEVEL,
        SSE_USER_ID,
        SSE_INSERT_DATE,
        SSE_MA3_VERSION,
        SSE_MA3_INSTALL_PACL_VERSION,
        SSE_SERVER_SESSIONID,
        SSE_CLIENTTYPE,
        SSE_CLIENT_APPLICATION_ID,
        SSE_CLIENT_ID,
        SSE_NG_SESSION_ID
    };
    /**
     * Element i is the SQL type of element i in the column array above, so both arrays must keep
     * the same length (12) and order; a new column goes in at the same index in both.
     */
    public static final String[] TBL_STATISTIC_SESSION_COLUMN_META       = new String[] {


        "INTEGER IDENTITY PRIMARY KEY",  // pk
        "VARCHAR NOT NULL", // os
        "VARCHAR",         // os patch level
        "VARCHAR NOT NULL", // user id
        "VARCHAR NOT NULL", // date
        "VARCHAR",          // version
        "VARCHAR",          // install version
        "INTEGER",          // serversessionID
        "VARCHAR",          // client type
        "VARCHAR",          // client application id
        "VARCHAR",          // client id
        "VARCHAR",          // ng session id
    };
    /**
     * The rows are the table name as a one-element array, then the column names, then their types;
     * this table has no fourth row because it has no foreign key.
     */
    public static final String[][]  TBL_STATISTIC_SESSION_CREATE = {
        {TBL_STATISTIC_SESSION},
        TBL_STATISTIC_SESSION_COLUMNS,
        TBL_STATISTIC_SESSION_COLUMN_META
    };

    public static final String TBL_STATISTIC_EXECUTION              = "tblStatisticExecution";
    public static final String SE_LOCAL_PK                          = "se_local_pk";
    /**
     * Declared INTEGER NOT NULL, so every execution row must name a session, and the FOREIGN KEY
     * clause requires that session row to exist; nothing makes the value unique, so one session
     * can own many executions.
     */
    public static final String SE_SSE_LOCAL_FK                      = "se_sse_local_fk";
    public static final String SE_COMMUNICATOR_TYPE                 = "se_communicatortype";
    public static final String SE_IMEI                              = "se_imei";
    public static final String SE_CREATED_ON_CLIENT                 = "se_created_on_client";
    public static final String SE_RESULT_CODE                       = "se_result_code";
    public static final String SE_SERVERSCRIPT_ID                   = "se_serverscriptid";
    public static final String SE_SERVERSCRIPT_VERSION              = "se_serverscriptversion";
    public static final String SE_ERROR_ON_ROW_NBR                  = "se_erroronrownbr";
    public static final String SE_OTHER_INFO                        = "se_otherinfo";
    public static final String SE_MODEL                             = "se_model";
    public static final String SE_STATE                             = "se_state";
    public static final String SE_DONGLE_ID                         = "se_dongle_id";
    public static final String SE_FLASH_CID                         = "se_flash_cid";
    public static final String SE_OTP_CID                         = "se_otp_cid";
    public static final String SE_SERVERSCRIPT_DOMAIN_ID            = "se_serverscriptdomainid";

    /**
     * Sixteen columns; the script domain id sits between script id and script version here, though
     * its constant is declared last, and the type array follows this order.
     */
    public static final String[] TBL_STATISTIC_EXECUTION_COLUMNS  =
        new String[] {

        SE_LOCAL_PK,
        SE_SSE_LOCAL_FK,
        SE_COMMUNICATOR_TYPE,
        SE_IMEI,
        SE_CREATED_ON_CLIENT,
        SE_RESULT_CODE,
        SE_SERVERSCRIPT_ID,
        SE_SERVERSCRIPT_DOMAIN_ID,
        SE_SERVERSCRIPT_VERSION,
        SE_ERROR_ON_ROW_NBR,
        SE_OTHER_INFO,
        SE_MODEL,
        SE_STATE,
        SE_DONGLE_ID,
        SE_FLASH_CID,
        SE_OTP_CID,
    };
    /**
     * Apart from the key and the session reference, every execution column is a nullable VARCHAR,
     * including the creation date and the result code.
     */
    public static final String[] TBL_STATISTIC_EXECUTION_COLUMN_META       = new String[] {


        "INTEGER IDENTITY PRIMARY KEY",  // pk
        "INTEGER NOT NULL",     // 	FK to session
        "VARCHAR",              // comtype
        "VARCHAR",              // imei
        "VARCHAR",              // date
        "VARCHAR",              // resultcode
        "VARCHAR",              // scriptID
        "VARCHAR",              // scriptdomainid
        "VARCHAR",              // scriptversion
        "VARCHAR",              // error on row number
        "VARCHAR",   // otherinfo
        "VARCHAR",   // model
        "VARCHAR",   // state
        "VARCHAR",     // Dongle Id
        "VARCHAR",     // Flash CID
        "VARCHAR",  // OTP CID
    };
    /**
     * The fourth row holds the table-level clause, which spells the column names out in full, so
     * changing the values of SE_SSE_LOCAL_FK or SSE_LOCAL_PK needs the same edit here.
     */
    public static final String[][]  TBL_STATISTIC_EXECUTION_CREATE = {

        {TBL_STATISTIC_EXECUTION},
        TBL_STATISTIC_EXECUTION_COLUMNS,
        TBL_STATISTIC_EXECUTION_COLUMN_META,
        {"FOREIGN KEY (se_sse_local_fk) REFERENCES tblStatisticSession(sse_local_pk) ON DELETE CASCADE" }
    };



    public static final String TBL_STATISTIC_CXC_VERSION = "tblStatisticCXCVersion";

    /**
     * The column texts for this table begin with sv_, not scv_, and the FOREIGN KEY clause below
     * uses those texts.
     */
    public static final String SCV_LOCAL_PK                = "sv_local_pk";
    public static final String SCV_SE_LOCAL_FK             = "sv_se_local_fk";
    public static final String SCV_CXC_VALUE               = "sv_cxc_value";
    public static final String SCV_CXC_VERSION             = "sv_cxc_version";
    public static final String SCV_CXC_STATE               = "sv_cxc_state";
    public static final String SCV_CREATED_ON_CLIENT       = "sv_created_on_client";


    public static final String[] TBL_STATISTIC_CXC_VERSION_COLUMNS  =
        new String[] {

        SCV_LOCAL_PK,       // pk
        SCV_SE_LOCAL_FK, // FK to se.
        SCV_CXC_VALUE, // cxcvalue
        SCV_CXC_VERSION, // cxc version
        SCV_CXC_STATE, // cxcstate
        SCV_CREATED_ON_CLIENT,
    };
    /**
     * Every column here is NOT NULL, so a row needs a value, an integer version, a state and a
     * creation date as well as its execution reference.
     */
    public static final String[] TBL_STATISTIC_CXC_VERSION_COLUMN_META       = new String[] {


        "INTEGER IDENTITY PRIMARY KEY",  // pk
        "INTEGER NOT NULL", // FK to se.
        "VARCHAR NOT NULL", // cxcvalue
        "INTEGER NOT NULL",  // version
        "VARCHAR NOT NULL",  // state
        "VARCHAR NOT NULL",  // date
    };
    /**
     * These rows are deleted along with their execution, and so also when the session that owns
     * that execution is deleted.
     */
    public static final String[][]  TBL_STATISTIC_CXC_VERSION_CREATE = {
        {TBL_STATISTIC_CXC_VERSION},
        TBL_STATISTIC_CXC_VERSION_COLUMNS,
        TBL_STATISTIC_CXC_VERSION_COLUMN_META,
        {"FOREIGN KEY (sv_se_local_fk) REFERENCES tblStatisticExecution(se_local_pk) ON DELETE CASCADE" }
    };


    /**
     * Key/value pairs tied to a session rather than to an execution; key and value may both be
     * null and no uniqueness is declared, so a session may hold the same key more than once.
     */
    public static final String TBL_SESSION_ATTRIBUTES        = "tblSessionAttributes";
    public static final String SA_LOCAL_PK                          = "sa_local_pk";
    public static final String SA_SSE_LOCAL_FK                      = "sa_sse_local_fk";
    public static final String SA_KEY                = "sa_key";
    public static final String SA_VALUE                    = "sa_value";

    public static final String[] TBL_SESSION_ATTRIBUTES_COLUMNS  =
        new String[] {

        SA_LOCAL_PK,    // PK
        SA_SSE_LOCAL_FK, // FK to sse
        SA_KEY,
        SA_VALUE
    };

    public static final String[] TBL_SESSION_ATTRIBUTES_COLUMN_META       = new String[] {
        "INTEGER IDENTITY PRIMARY KEY",  // pk
        "INTEGER NOT NULL", // FK to sse.
        "VARCHAR",
        "VARCHAR"
    };

    public static final String[][]  TBL_SESSION_ATTRIBUTES_CREATE = {
        {TBL_SESSION_ATTRIBUTES},
        TBL_SESSION_ATTRIBUTES_COLUMNS,
        TBL_SESSION_ATTRIBUTES_COLUMN_META,
        {"FOREIGN KEY (sa_sse_local_fk) REFERENCES tblStatisticSession(sse_local_pk)  ON DELETE CASCADE" }
    };



    public static final String TBL_STATISTIC_DEVICE_SOFTWARE              = "tblStatisticDeviceSoftware";
    public static final String SDS_LOCAL_PK                          = "sds_local_pk";
    /**
     * The column text is sds_sse_index_fk, and the FOREIGN KEY clause below ties it to
     * tblStatisticExecution.se_local_pk, so each row belongs to an execution.
     */
    public static final String SDS_SE_LOCAL_FK                      = "sds_sse_index_fk";
    public static final String SDS_TYPE                = "sds_type";
    public static final String SDS_BEFORE             = "sds_before";
    public static final String SDS_SEQUENCE_NUMBER             = "sds_sequencenumber";
    public static final String SDS_ID_NUMBER             = "sds_idnumber";
    public static final String SDS_VERSION             = "sds_version";
    public static final String SDS_CREATED_ON_CLIENT             = "sds_created_on_client";



    public static final String[] TBL_STATISTIC_DEVICE_SOFTWARE_COLUMNS  =
        new String[] {

        SDS_LOCAL_PK,       // pk
        SDS_SE_LOCAL_FK, // FK to se.
        SDS_TYPE, // sds_type
        SDS_BEFORE, // sdsbefore
        SDS_SEQUENCE_NUMBER, // sequence
        SDS_ID_NUMBER,
        SDS_VERSION
    };
    /**
     * sds_before and sds_sequencenumber are INTEGER NOT NULL and sds_type is VARCHAR NOT NULL;
     * only the id and version columns may be null.
     */
    public static final String[] TBL_STATISTIC_DEVICE_SOFTWARE_COLUMN_META       = new String[] {


        "INTEGER IDENTITY PRIMARY KEY",  // pk
        "INTEGER NOT NULL", // FK to se.
        "VARCHAR NOT NULL", // type
        "INTEGER NOT NULL",  // before
        "INTEGER NOT NULL",  // sequence
        "VARCHAR", // id
        "VARCHAR", // version
    };


    public static final String[][]  TBL_STATISTIC_DEVICE_SOFTWARE_CREATE = {

        {TBL_STATISTIC_DEVICE_SOFTWARE},
        TBL_STATISTIC_DEVICE_SOFTWARE_COLUMNS,
        TBL_STATISTIC_DEVICE_SOFTWARE_COLUMN_META,
        {"FOREIGN KEY (sds_sse_index_fk) REFERENCES tblStatisticExecution(se_local_pk)  ON DELETE CASCADE" }
    };


}
