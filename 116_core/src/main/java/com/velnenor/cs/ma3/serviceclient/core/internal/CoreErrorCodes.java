package com.velnenor.cs.ma3.serviceclient.core.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Version of ErrorCodes that is a general error code set and used within the Core module.
 */
public enum CoreErrorCodes implements ErrorCode {

    /**
     * Message: Job failed before completion. No feedback available.
     */
    EC_A3_000,
    /**
     * Message: Device does not support current operation
     */
    EC_A3_002,
    /**
     * Message: Device timeout
     */
    EC_A3_003,
    /**
     * Message: Invalid properties
     */
    EC_A3_004,
    /**
     * Message: Failed to connect to device
     */
    EC_A3_007,
    /**
     * Message: Missing log file for this device
     */
    EC_A3_00C,
    /**
     * Message: Missing bundled latest software for this device
     */
    EC_A3_010,
    /**
     * Message: Missing SW download path
     */
    EC_A3_012,
    /**
     * Message: Service execution parameters are missing/wrong
     */
    EC_A3_014,
    /**
     * Message: Service execution failed
     */
    EC_A3_015,
    /**
     * Message: Service execution completed. Echo test text mismatch
     */
    EC_A3_016,
    /**
     * Message: Failed to download bundled software
     */
    EC_A3_017,
    /**
     * Message: Failed to unmarshal bundled software XML
     */
    EC_A3_018,
    /**
     * Message: Failed to start java command
     */
    EC_A3_019,
    /**
     * Message: Failed to run informatica
     */
    EC_A3_01A,
    /**
     * Message: Invalid arguments to a3logzipper java command
     */
    EC_A3_01B,
    /**
     * Message: Failed to deleting old log zip files
     */
    EC_A3_01C,
    /**
     * Message: Failed to migrate workspace
     */
    EC_A3_01F,
    /**
     * Message: No logs matches for this device
     */
    EC_A3_020,
    /**
     * Message: Missing GIO path
     */
    EC_A3_028,
    /**
     * Message: Could not capture a screenshot
     */
    EC_A3_037,
    /**
     * Message: Unpack service failed
     */
    EC_A3_039,
    /**
     * Message: Could not copy downloaded service package
     */
    EC_A3_03A,
    /**
     * Message: Current service is in incorrect state
     */
    EC_A3_03B,
    /**
     * Message: No activation key configured
     */
    EC_A3_03C,
    /**
     * Message: Failed to verify activation fingerprint
     */
    EC_A3_03D,
    /**
     * Message: User not locally logged in
     */
    EC_A3_03E,
    /**
     * Message: Failed to validate setting for current device
     */
    EC_A3_041,
    /**
     * Message: Failed fetch device information
     */
    EC_A3_048,
    /**
     * Message: Could not start applications
     */
    EC_A3_04A,
    /**
     * Message: Could not stop applications
     */
    EC_A3_04B,
    /**
     * Message: Failed copy FW to device
     */
    EC_A3_04C,
    /**
     * Message: Failed force unmount device
     */
    EC_A3_04D,
    /**
     * Message: Received an empty response from work enqueued.
     */
    EC_A3_04E,
    /**
     * Message: Failed to enqueue problem data collection for device.
     */
    EC_A3_04F,
    /**
     * Message: User not authorized to perform current operation.
     */
    EC_A3_050,
    /**
     * Message: Failed determining which SW version the device should have.
     */
    EC_A3_052,
    /**
     * Message: Failed determining profile type for current device.
     */
    EC_A3_053,
    /**
     * Message: Failed to launch fetch device information enqueuing.
     */
    EC_A3_057,
    /**
     * Message: Download of binary content for service failed.
     */
    EC_A3_058,
    /**
     * Message: Unpacking of downloaded binary content failed.
     */
    EC_A3_059,
    /**
     * Message: Content retrieval for device SW failed, not *.SIT file type.
     */
    EC_A3_05A,
    /**
     * Message: Could not read SW info from device.
     */
    EC_A3_063,
    /**
     * Message: Failed to download newest fingerprint from ECS.
     */
    EC_A3_065,
    /**
     * Message: Allowed device options unknown, fetching information from ECS.
     */
    EC_A3_06A,
    /**
     * Message: Duplicate problem report exist.
     */
    EC_A3_06D,
    /**
     *  Message: Failed to delete log identifiers
     */
    EC_A3_075,
    /**
     * Message: Reinstallation was performed but product still occurring in field
     */
    EC_A3_076,
    /**
     * Message: Error occurred while running Support Coach.
     */
    EC_A3_078,
    /**
    * Message: No device selected.
    */
    EC_A3_080,
    /**
     * Message: Failed to get available tooling components
     */
    EC_A3_081,
    /**
     * Message: Failed to generate Service Data
     */
    EC_A3_082,
    /**
     * Message: The selected tool is missing definition with valid file extension
     */
    EC_A3_083,
    /**
     * Message: Failed to read file.
     */
    EC_A3_0C4,
    /**
     * Message: Max file size exceeded.
     */
    EC_A3_0C6,
    /**
     * Message: Problem data collection on ES timed out
     */
    EC_A3_0D5,
    /**
     * Message: Unhandled exception during check for if user is locally logged in.
     */
    EC_A3_0F1,
    /**
     * Message: Due to unhandled exception logging out of user not performed.
     */
    EC_A3_0F2,
    /**
     * Message: Could not init status pane
     */
    EC_A3_0F3,
    /**
     * Message: Failed to set password on remote user.
     */
    EC_A3_0F4,
    /**
     * Message: Failed to get processStatus from device during activation.
     */
    EC_A3_0F5,
    /**
     * Message: Failed to start SWUP process during activation.
     */
    EC_A3_0F6,
    /**
     * Message: Failed to leave notification to user about activation failure state.
     */
    EC_A3_0F7,
    /**
     * Message: Failed to read master file.
     */
    EC_A3_0F9,
    /**
     * Message: Failed to read file target.
     */
    EC_A3_0FA,
    /**
     * Message: No target specified in master file for this problematic device,
     *  unable to perform service execution.
     */
    EC_A3_0FB,
    /**
     * Message: Failed to set target for this problematic device
     */
    EC_A3_0FC,
    /**
     * Message: Failed to set online user session.
     */
    EC_A3_0FD,
    /**
     * Message: Failed to login local user, missing user name or password.
     */
    EC_A3_0FE,
    /**
     * Message: Failed to login user locally, missing login data
     */
    EC_A3_0FF,
    /**
     * Message: Unrecoverable error occurred
     */
    EC_A3_106,
    /**
     * Message: No USB tethering detected on device, execution failed.
     */
    EC_A3_107,
    /**
     * Message: Failed to search devices.
     */
    EC_A3_108,
    /**
     * Message: Failed to retrieve device
     */
    EC_A3_109,
    /**
     * Message: AuthenticationChallenge failed: Server response
     */
    EC_A3_10A,
    /**
     * Message: AuthenticationChallenge failed
     */
    EC_A3_10B,
    /**
     * Message: Authentication failed
     */
    EC_A3_10C,
    /**
     * Message: Client authentication failed; server error.
     */
    EC_A3_10D,
    /**
     * Message: Failed to retrieve service descriptions
     */
    EC_A3_10E,
    /**
     * Message: Failed to retrieve languages
     */
    EC_A3_10F,
    /**
     * Message: Failed to download VSC; Possible cross flash, the model could not be found in the hardware variant
     */
    EC_A3_110,
    /**
     * Message: Failed to download VSC: new installation package required
     */
    EC_A3_111,
    /**
     * Message: Failed to download VSC: Server busy.
     */
    EC_A3_112,
    /**
     * Message: Login method failed downloading VSC: Server busy
     */
    EC_A3_113,
    /**
     * Message: Failed to download VSC: Ma3ServerException
     */
    EC_A3_114,
    /**
     * Message: Login method failed downloading VSC: server connection
     */
    EC_A3_115,
    /**
     * Message:Failed to retrieve activation status.
     */
    EC_A3_116,
    /**
     * Message: Failed to authenticate user information.
     */
    EC_A3_117,
    /**
     * Message: Failed to set dongle or user password.
     */
    EC_A3_118,
    /**
     * Message: Service execution failed, filter criteria empty.
     */
    EC_A3_11A,
    /**
     * Message: Service execution failed, which result is missing
     */
    EC_A3_11B,
    /**
     * Message: Failed to convert result into response.
     */
    EC_A3_11C,
    /**
     * Message: Autodetected target device type is not compatible with the selected service.
     */
    EC_A3_120,
    /**
     * Message: OS image failed to start.
     */
    EC_A3_121,
    /**
     * Message: Error reported, use higher case number for more info.
     */
    EC_A3_125,
    /**
     * Message: Step state could not be read from xms file.
     */
    EC_A3_126,
    /**
     * Message: Could not read step properties from xms file.
     */
    EC_A3_127,
    /**
     * Message: Could not load selected device for context.
     */
    EC_A3_128,
    /**
     * Message: Error occurred during disabling of forced unmount.
     */
    EC_A3_129,
    /**
     * Message: Device failed to complete reset.
     */
    EC_A3_130,
    /**
     * Message: Failed to set online user password.
     */
    EC_A3_131,
    /**
     * Message:Reboot to F-Root failed.
     */
    EC_A3_132,
    /**
     * Message:Execution failed to continue due to failure in restart device
     */
    EC_A3_133,
    /**
     * Message: File list for problem data was empty.
     */
    EC_A3_136,
    /**
     * Message: No system information data was produced by Decision Support Data.
     */
    EC_A3_137,
    /**
     * Message: Error occurred during unlock of file system.
     */
    EC_A3_140,
    /**
     * Message: User not locally logged in during service execution.
     */
    EC_A3_141,
    /**
     * Message: User not locally logged in during software download.
     */
    EC_A3_142,
    /**
     * Message: Software download failed.
     */
    EC_A3_143,
    /**
     * Message: Failed to encrypt activation fingerprint.
     */
    EC_A3_144,
    /**
     * Message: User not logged in to webrun supporter.
     */
    EC_A3_145,
    /**
     * Message: This battery is not supported.
     */
    EC_A3_146,
    /**
     * Message: This battery is not recognized.
     */
    EC_A3_150,
    /**
     * Message: Login dialog was cancelled.
     */
    EC_A3_151,
    /**
     * Message: Login dialog is disabled, but no user stored.
     */
    EC_A3_152,
    /**
     * Message: Login dialog is disabled, but no password stored.
     */
    EC_A3_153,
}
