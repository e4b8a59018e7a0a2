package com.velnenor.cs.device.io.at.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes for AT bundle.
 *
 */
public enum ATErrorCodes implements ErrorCode {

    /**
     * The three codes carry no meaning of their own.
     */
    EC_D4_001,

    EC_D4_002,

    EC_D4_003,
}
