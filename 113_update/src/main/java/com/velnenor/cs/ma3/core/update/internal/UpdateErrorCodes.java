/*
 * Enumerates the module's error codes, passed as ErrorCode values to logger warnings such as the
 * metadata replacement failure.
 */
package com.velnenor.cs.ma3.core.update.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes for the module.
 */
public enum UpdateErrorCodes implements ErrorCode {
    EC_B3_000,
    EC_B3_001,
    EC_B3_002,
    EC_B3_003,
    EC_B3_004,
    EC_B3_005,
    EC_B3_006,
    EC_B3_007,
    EC_B3_008,
    EC_B3_009,
    EC_B3_00A,
    EC_B3_00B;
}
