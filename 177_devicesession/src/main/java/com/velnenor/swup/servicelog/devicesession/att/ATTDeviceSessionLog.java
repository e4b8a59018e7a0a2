package com.velnenor.swup.servicelog.devicesession.att;

import com.velnenor.swup.servicelog.devicesession.DeviceSessionLog;

/**
 * This is ATT's implementation of the service log .
 */
public class ATTDeviceSessionLog extends DeviceSessionLog {

    /**
     * Device session log entry for the ESN.
     */
    public static final String ENTRY_ESN = "ESN";

    /**
     * Device session log entry for the timestamp of the session.
     */
    public static final String ENTRY_TIMESTAMP = "TIMESTAMP";

    /**
     * Device session log entry for the update's result.
     */
    public static final String ENTRY_RESULT = "RESULT";

    /**
     * Device session log entry for the update's software name.
     */
    public static final String ENTRY_SOFTWARE_NAME = "SOFTWARE_NAME";

    /**
     * Device session log entry for the update's software version.
     */
    public static final String ENTRY_SOFTWARE_VER = "SOFTWARE_VER";

    /**
     * Device session log entry for the OEM's name.
     */
    public static final String ENTRY_OEM_NAME = "OEM_NAME";

    /**
     * Device session log entry description for the software name.
     */
    public static final String VALUE_SOFTWARE_NAME = "EMMA";

    /**
     * Device session log entry description for the OEM's name.
     */
    public static final String VALUE_OEM_NAME = "SonyEricsson";

    /**
     * Device session log entry description for a passed update result.
     */
    public static final String VALUE_RESULT_PASS = "PASS";

    /**
     * Device session log entry description for a failed update result.
     */
    public static final String VALUE_RESULT_FAIL = "FAIL";

    /**
     * Device session log entry description for a not available value.
     */
    public static final String VALUE_NA = "";

    /**
     * TimeStamp Format.
     */
    public static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Filename prefix.
     */
    public static final String FILENAME_PREFIX = "SONYERICSSON";

    /**
     * File extensions.
     */
    public static final String FILE_EXTENSION = ".xml";
}
