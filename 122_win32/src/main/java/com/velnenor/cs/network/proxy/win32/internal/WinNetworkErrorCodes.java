package com.velnenor.cs.network.proxy.win32.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes of the Windows proxy resolvers.
 */
public enum WinNetworkErrorCodes implements ErrorCode {
    EC_C2_F10,
    EC_C2_F11,
    EC_C2_F12,
    EC_C2_F14,
    EC_C2_F16;
}
