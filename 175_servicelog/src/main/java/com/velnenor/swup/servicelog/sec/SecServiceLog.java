package com.velnenor.swup.servicelog.sec;

import com.velnenor.swup.servicelog.DefaultServiceLog;

/**
 * Implementation of a service log containing additional data as specifically formated for server domain service
 * logs.
 * 
 * @see SecServiceLogEntry
 * @see SecServiceLogWriter
 */
public class SecServiceLog extends DefaultServiceLog
{
    /**
     * The identifier used in these service logs to identify a file timestamp entry
     */
    public static final String ENTRY_TIMESTAMP_FILE = "TIMESTAMP_FILE";
    /**
     * The identifier used in these service logs to identify a timestamp entry
     */
    public static final String ENTRY_TIMESTAMP = "Timestamp";
    /**
     * The identifier used in these service logs to identify a station id entry
     */
    public static final String ENTRY_STATION_ID = "StationID";
    /**
     * The identifier used in these service logs to identify a user id entry
     */
    public static final String ENTRY_USER_ID = "UserID";
    /**
     * The identifier used in these service logs to identify an OEM entry
     */
    public static final String ENTRY_OEM = "OEM";
    /**
     * The identifier used in these service logs to identify an IMEI entry
     */
    public static final String ENTRY_IMEI = "IMEI";
    /**
     * The identifier used in these service logs to identify an os platform entry
     */
    public static final String ENTRY_OS_PLATFORM = "OSPlatform";
    /**
     * The identifier used in these service logs to identify an os version entry
     */
    public static final String ENTRY_OS_VERSION = "OSVersion";
    /**
     * The identifier used in these service logs to identify an outcome entry
     */
    public static final String ENTRY_OUTCOME = "Outcome";

    /** The value used for setting the OEM */
    public static final String VALUE_OEM = "Sony";
    /** The value used for setting the OS platform */
    public static final String VALUE_OS_PLATFORM_ANDROID = "Android";
    /** The value used to set the result as passed */
    public static final String VALUE_RESULT_PASS = "pass";
    /** The value used to set the result as failed */
    public static final String VALUE_RESULT_FAIL = "fail";
    /** The value used to set the result as incomplete */
    public static final String VALUE_RESULT_INCOMPLETE = "incomplete";
    /** The default value tobe used in fields not assigned */
    public static final String VALUE_NA = "";

    /** The global date format used for timestamps in this service log format */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /** The global date format used for timestamps as part of file names in this service log format */
    public static final String DATE_FORMAT_FILE = "yyyyMMddHHmmssSSS";

    /** The prefix used for service logs of this type */
    public static final String FILENAME_PREFIX = "IMEI";

    /** The file extension used for service logs of this type */
    public static final String FILE_EXTENSION = ".xml";
}
