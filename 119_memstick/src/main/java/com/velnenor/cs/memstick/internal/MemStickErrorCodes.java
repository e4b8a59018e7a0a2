package com.velnenor.cs.memstick.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * MemStickErrorCodes are referenced by {@link ErrorCode}
 *
 * MessageCode : Description => EC_C1_xxx where xxx is a hexadecimal running index starting from 000.
 *
 */
public enum MemStickErrorCodes implements ErrorCode {
    EC_C1_000,
    EC_C1_001,
    EC_C1_002,
    EC_C1_003,
    EC_C1_004,
    EC_C1_005,
    EC_C1_006,
    EC_C1_007,
    EC_C1_008,
    EC_C1_009,
    EC_C1_00A,
    EC_C1_00B,
    EC_C1_00C,
    EC_C1_00D,
    EC_C1_00F,
    EC_C1_012,
    EC_C1_013,
    EC_C1_016,
    EC_C1_017,
    EC_C1_018,
    EC_C1_01A,
    EC_C1_01E,
    EC_C1_01F,
}
