/*
 * Error codes for the communication component, usable wherever an ErrorCode is expected.
 */
package com.velnenor.swup.ess.communication.internal;

import com.sonyericsson.cs.logging.ErrorCode;

public
enum CommunicationManagerErrorCodes implements ErrorCode {

    EC_BC_007,
    EC_BC_008

}
