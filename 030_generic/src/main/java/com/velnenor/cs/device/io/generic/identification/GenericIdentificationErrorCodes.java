package com.velnenor.cs.device.io.generic.identification;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Descriptions of error codes for Generic platform's identification.
 */
public enum GenericIdentificationErrorCodes implements ErrorCode
{
    /** When an error occurs during identification. */
    EC_FA_000,
    /** When an error occurred while the user canceled the identification. */
    EC_FA_001,
    /** When the user canceled the identification. */
    EC_FA_002
}
