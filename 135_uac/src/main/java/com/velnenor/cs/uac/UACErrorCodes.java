package com.velnenor.cs.uac;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes this bundle passes to the shared logger; directory creation failure is the only one
 * raised.
 */
public enum UACErrorCodes implements ErrorCode {
    EC_D6_000,

}
