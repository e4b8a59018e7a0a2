/*
 * Enumerates the error codes that log calls pass through the ErrorCode interface; callers refer to
 * each constant by name.
 */
package com.velnenor.cs.ma3.client.emma.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Exhaustive list of logging error-codes.
 */
public enum EmmaErrorCodes implements ErrorCode {

    EC_B0_000,
    EC_B0_001,
    EC_B0_002,
    EC_B0_003,
    EC_B0_004,
    EC_B0_005,
    EC_B0_006,
    EC_B0_007,
    EC_B0_008,
    EC_B0_009,
    /**
     * EC_B0_00A is logged when the bundle version cannot be read; EC_B0_005 and EC_B0_01C to
     * EC_B0_020 tag post-login failures.
     */
    EC_B0_00A,
    EC_B0_00B,
    EC_B0_00C,
    EC_B0_00D,
    EC_B0_00E,
    EC_B0_00F,
    EC_B0_010,
    EC_B0_011,
    EC_B0_012,
    EC_B0_013,
    EC_B0_014,
    EC_B0_015,
    EC_B0_016,
    EC_B0_017,
    EC_B0_018,
    EC_B0_019,
    EC_B0_01A,
    EC_B0_01B,
    EC_B0_01C,
    EC_B0_01D,
    EC_B0_01E,
    EC_B0_01F,
    EC_B0_020,
    EC_B0_021,
    EC_B0_022
}
