package com.velnenor.cs.ma.client.core;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Known errorcodes within core-client.
 */
public enum CoreErrorCodes implements ErrorCode {
    /** Could not resolve bundle */
    EC_A7_000,
    /** Start failed */
    EC_A7_001,
    /** Start level header syntax error */
    EC_A7_002
}
