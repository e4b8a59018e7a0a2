package com.velnenor.cs.device.io.a2.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * APPS errorcodes map.
 * Map errorcodes to patterns. This is a summary of all errors that
 * this feature produces.
 */
public enum ICProtocolErrorCodes implements ErrorCode {
    
    /** ICBoot program exception - MESSAGE */
    EC_FB_000,
}
