/*
 * Declares a fixed set of error codes as enum constants that can be used wherever the logging
 * library's ErrorCode type is expected.
 */
package com.velnenor.cs.ma3.secs.internal.utils;

import com.sonyericsson.cs.logging.ErrorCode;

public enum SECSErrorCodes implements ErrorCode {
    /**
     * The constants have no fields or arguments, so each one is told apart only by its name and
     * ordinal.
     */
    EC_E0_000,
    EC_E0_001,
    EC_E0_002,
    EC_E0_003,
    EC_E0_004,
    EC_E0_005,
    EC_E0_006,
    EC_E0_007,
    EC_E0_008,
    EC_E0_009,
    EC_E0_00A,
    EC_E0_00B,
    EC_E0_00C,
    EC_E0_00D,
    EC_E0_00E,
    EC_E0_00F,
    EC_E0_010,
    EC_E0_011,
    EC_E0_012,
    EC_E0_013,
    EC_E0_014,
    EC_E0_015,
    EC_E0_016,
    EC_E0_017,
    EC_E0_018,
    EC_E0_019,
    EC_E0_020,

}
