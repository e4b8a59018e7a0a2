package com.velnenor.cs.uac;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes this bundle passes to the shared logger: directory creation failure and failure to
 * set permissions.
 */
public enum UACErrorCodes implements ErrorCode {
    EC_D6_000,
    EC_D6_001,

}
