package com.velnenor.swup.ecs.communication.impl;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Contains the logging error codes of the ESS communication.
 * Error codes have BE prefix as 2 first letters
 */
public enum ESSErrorCodes implements ErrorCode {
    /**
     * A service representation of unknown type could not be converted to an ECS representation.
     */
    EC_BE_035
}
