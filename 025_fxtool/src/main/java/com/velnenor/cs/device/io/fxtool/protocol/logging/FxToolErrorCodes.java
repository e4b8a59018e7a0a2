/*
 * Enumerates error codes for the ErrorCode interface; the constants hold no data, so each is known
 * only by its name and position.
 */
package com.velnenor.cs.device.io.fxtool.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Inserting or reordering constants shifts their ordinal values.
 */
public enum FxToolErrorCodes implements ErrorCode {

    EC_F5_000,
    EC_F5_001,
    EC_F5_002,
    EC_F5_007,
    EC_F5_00A,
    EC_F5_00B,
    EC_F5_00C,
    EC_F5_00D,
    EC_F5_00E,
    EC_F5_00F,
    EC_F5_012,
    EC_F5_013,
    EC_F5_026,
    EC_F5_027,
    EC_F5_028,
    EC_F5_036,
    EC_F5_037,
    EC_F5_038,
    EC_F5_039,
    EC_F5_03A,
    EC_F5_03B,
    EC_F5_03C,
    EC_F5_040;
}
