package com.velnenor.cs.ma3.updateservice.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Update service error codes.
 *
 */
public enum UpdateServiceErrorCodes implements ErrorCode{
    /**
     * No translations were found for USMessages
     */
    EC_B6_000,
    /**
     * Unable to startup update service preferences
     */
    EC_B6_001,
    /**
     * Failed to save preferences
     */
    EC_B6_002,
    /**
     * Failed to connect to server
     */
    EC_B6_003,
    /**
     * Platform is not running
     */
    EC_B6_004,
    /**
     * Attempted to load invalid page
     */
    EC_B6_005,
    /**
     * Attempted to load unknown page
     */
    EC_B6_006,
    /**
     * Failed to parse page link
     */
    EC_B6_007,
    /**
     * Login to socket proxy failed
     */
    EC_B6_008,
    /**
     * Timeout appeared when connecting to socket proxy
     */
    EC_B6_009,
    /**
     * No input socket in socket proxy
     */
    EC_B6_00A,
    /**
     * Login to RPCProxy failed
     */
    EC_B6_00C,
    /**
     * No status response from select command
     */
    EC_B6_00D,
    /**
     * Illegal parameter to select command
     */
    EC_B6_00E,
    /**
     * Product already selected
     */
    EC_B6_00F,
    /**
     * Failed to update product
     */
    EC_B6_010,
    /**
     * No status response from install command
     */
    EC_B6_011,
    /**
     * Product is not selected
     */
    EC_B6_012,
    /**
     * Product is already used for upgrade
     */
    EC_B6_013,
    /**
     * Failed to set no calibration
     */
    EC_B6_014,
    /**
     * Unable to close serial port with reboot
     */
    EC_B6_015,
    /**
     * There is no such method defined for this product
     */
    EC_B6_016,
    /**
     * Failed to retrieve product identity
     */
    EC_B6_017,
    /**
     * No port is available
     */
    EC_B6_018,
    /**
     * No such methods defined for this product
     */
    EC_B6_019,
    /**
     * Failed to create a l10n summary file
     */
    EC_B6_01A,
    /**
     * Unable to retrieve product
     */
    EC_B6_01B,
    /**
     * Unexpected OperationCanceledException
     */
    EC_B6_01C,
    /**
     * Failed to read file content
     */
    EC_B6_01D,
    /**
     * Product is not selected
     */
    EC_B6_01E,
    /**
     * Unable to show dialog
     */
    EC_B6_01F,
    /**
     * Unable to show dialog
     */
    EC_B6_020,
    /**
     * No status response from select command
     */
    EC_B6_02A,
    /**
     * Illegal parameter to select command
     */
    EC_B6_02B,
    /**
     * Product already selected
     */
    EC_B6_02C,
    /**
     * Transition from state not allowed
     */
    EC_B6_02D,
    /**
     * Action is not enabled for this product
     */
    EC_B6_02E,
    /**
     * Could not set no calibration
     */
    EC_B6_02F,
    /**
     * Product ID could not be retrieved
     */
    EC_B6_030,
    /**
     * Event has illegal type
     */
    EC_B6_031,
    /**
     * The product number retrieved from device connected is not a number
     */
    EC_B6_032,
    /**
     * EOS shown
     */
    EC_B6_034
}
