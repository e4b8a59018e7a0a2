package com.velnenor.cs.device.io.sfi.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * These codes are passed to the logger along with the message shown. Several codes share the same
 * IOException text but are told apart by the call site in SFIFlashService or SFIFileSender.
 */
public enum SFIProtocolErrorCodes implements ErrorCode {
    EC_F9_B00, /*Did not find key: %s*/
    EC_F9_B01, /*Did not find value delimiter after key: %s*/
    EC_F9_B02, /*Did not find tuple delimiter key: %s*/
    EC_F9_B03, /*IOException occured. Throwing it to upper layers...*/
    EC_F9_B04, /*IOException occured. Throwing it to upper layers...*/
    EC_F9_B05, /*IOException occured. Throwing it to upper layers...*/
    EC_F9_B06, /*File NOT sent correctly! Expected: %s bytes, sent: %s bytes*/
    EC_F9_B07, /*IOException occured. Throwing it to upper layers...*/
    EC_F9_B08, /*IOException occured. Throwing it to upper layers...*/
    EC_F9_B09, /*IOException occured. Throwing it to upper layers...*/
    EC_F9_B0A, /*IOException occured. Throwing it to upper layers...*/
    EC_F9_B0B; /*IOException occured. Throwing it to upper layers...*/
}
