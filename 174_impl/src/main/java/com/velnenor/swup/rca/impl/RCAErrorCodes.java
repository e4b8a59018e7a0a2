/*
 * Declares fifteen error codes, EC_BD_000 to EC_BD_014, that RCA classes pass to the logger along
 * with their warnings.
 */
package com.velnenor.swup.rca.impl;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes for RCA data collection.
 */
public enum RCAErrorCodes implements ErrorCode {
    EC_BD_000,
    EC_BD_001,
    EC_BD_002,
    EC_BD_003,
    EC_BD_004,
    EC_BD_005,
    EC_BD_006,
    EC_BD_007,
    EC_BD_008,
    EC_BD_009,
    EC_BD_010,
    EC_BD_011,
    EC_BD_012,
    EC_BD_013,
    EC_BD_014;
}
