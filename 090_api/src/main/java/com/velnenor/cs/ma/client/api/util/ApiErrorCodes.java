package com.velnenor.cs.ma.client.api.util;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes reported through the shared logging interface; EC_C5_100 is logged when a looked-up
 * service is not registered.
 */
public enum ApiErrorCodes implements ErrorCode {

    EC_C5_100, // Service bundle not started
    EC_C5_101,
    EC_C5_102;

}
