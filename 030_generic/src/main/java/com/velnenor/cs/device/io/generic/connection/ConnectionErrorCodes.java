package com.velnenor.cs.device.io.generic.connection;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * ConnectionErrorCodes - A Class defining error codes related to the connection component.
 */
public enum ConnectionErrorCodes implements ErrorCode {

    /**
     * Unhandled exception.
     */
    EC_A3_201,

    /**
     * Logged when no USB location can be resolved for an added node, and by the fallbacks used to
     * derive one.
     */
    EC_A3_202,

    EC_A3_203,

    EC_A3_204

}
