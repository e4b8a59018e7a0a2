package com.velnenor.cs.device.io.s1.servicelogic.impl;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * The different error codes used in the S1 service logic utilities.
 */
public enum S1ServiceLogicErrorCodes implements ErrorCode {

    EC_D9_001,
    EC_D9_002,
    EC_D9_003,
    EC_D9_004,
    EC_D9_005,
    EC_D9_006,
    EC_D9_014,
    EC_D9_015,
    EC_D9_018,
    EC_D9_019,
    EC_D9_020,
    EC_D9_021
}
