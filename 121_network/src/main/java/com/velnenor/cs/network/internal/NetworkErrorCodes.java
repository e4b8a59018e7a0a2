/*
 * Eleven sequential codes, EC_C2_000 to EC_C2_010, usable wherever an ErrorCode is expected.
 */
package com.velnenor.cs.network.internal;

import com.sonyericsson.cs.logging.ErrorCode;

public enum NetworkErrorCodes implements ErrorCode {
    EC_C2_000,
    EC_C2_001,
    EC_C2_002,
    EC_C2_003,
    EC_C2_004,
    EC_C2_005,
    EC_C2_006,
    EC_C2_007,
    EC_C2_008,
    EC_C2_009,
    EC_C2_010;
}
