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
    EC_BE_035,
    /**
     * The server answered a request with a status that the ESS communication does not expect.
     */
    EC_BE_036,
    /**
     * An answer of the server could not be read as the representation that was asked for.
     */
    EC_BE_037
}
