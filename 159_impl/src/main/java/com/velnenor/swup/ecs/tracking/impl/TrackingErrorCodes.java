package com.velnenor.swup.ecs.tracking.impl;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Contains all logging error codes.
 * Error codes have BE prefix as 2 first letters
 */
public enum TrackingErrorCodes implements ErrorCode {
    /**
     * Storing tracking failed.
     */
    EC_BE_000,
    /**
     * Sending the tracking to server failed.
     */
    EC_BE_001,
    /**
     * Creating a tracking storage folder failed.
     */
    EC_BE_002,
    /**
     * Writing a tracking file failed.
     */
    EC_BE_004,
    /**
     * Deleting an old archived tracking file failed.
     */
    EC_BE_006,
    /**
     * These codes have no comment describing what they mean.
     */
    EC_BE_007,
    EC_BE_008,
    EC_BE_009,
    EC_BE_010,
}
