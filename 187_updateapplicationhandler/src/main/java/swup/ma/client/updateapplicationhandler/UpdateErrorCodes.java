/*
 * Defines the error codes of the update application handler, which implement the logging ErrorCode
 * interface for use in warnings.
 */
package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Update error codes
 *
 */

public enum UpdateErrorCodes implements ErrorCode
{
    EC_B3_000,

    EC_B3_001,

    EC_B3_002,

    EC_B3_003,

    EC_B3_004,

    EC_B3_005,

    EC_B3_006,

    EC_B3_007,

    EC_B3_008,

    EC_B3_009,

    EC_B3_00A,

    EC_B3_00B,

    EC_B3_00C,
}
