/*
 * Defines the fixed set of error codes that the S1 protocol layer reports through the shared
 * ErrorCode type; the constants carry no data or behaviour of their own.
 */
package com.velnenor.cs.device.io.s1.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * The different error codes used in the S1Protocol layer.
 */
public enum S1ProtocolErrorCodes implements ErrorCode {

    /**
     * Each constant is identified only by its enum name and ordinal, since the enum declares no
     * fields or methods.
     */
    EC_F6_000,
    EC_F6_001,
    EC_F6_002,
    EC_F6_003,
    EC_F6_004,
    EC_F6_006,
    EC_F6_007,
    EC_F6_008,
    EC_F6_009,
    EC_F6_00A,
    EC_F6_00B,
    EC_F6_00C,
    EC_F6_00D,
    EC_F6_00E,
    EC_F6_00F,
    EC_F6_010,
    EC_F6_012,
    EC_F6_013,
    EC_F6_016,
    EC_F6_017,
    EC_F6_018,
    EC_F6_01A,
    EC_F6_01C,
    EC_F6_01E,
    EC_F6_01F,
    EC_F6_021,
    EC_F6_022,
    EC_F6_026,
    EC_F6_027,
    EC_F6_028,
    EC_F6_02B,
    EC_F6_02C,
    EC_F6_031,
    EC_F6_032,
    EC_F6_033,
    EC_F6_034,
    EC_F6_036,
    EC_F6_037,
    EC_F6_038,
    EC_F6_039,
    EC_F6_03A,
    EC_F6_03B,
    EC_F6_03C,
    EC_F6_03D,
    EC_F6_03E,
    EC_F6_03F,
    /**
     * Appending new codes here keeps existing ordinals unchanged, while inserting one earlier
     * shifts every later ordinal.
     */
    EC_F6_040

};
