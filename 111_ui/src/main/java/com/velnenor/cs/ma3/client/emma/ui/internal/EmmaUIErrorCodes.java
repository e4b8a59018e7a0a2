package com.velnenor.cs.ma3.client.emma.ui.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Enumeration of the errors that can occur due to problems in emma-ui-module.
 *
 */
public enum EmmaUIErrorCodes implements ErrorCode {
    /**
     * Retrieving backend error message failed.
     */
    EC_B1_000,

    /**
     * DeviceTypeLabel and model information do not match.
     */
    EC_B1_001,

    /**
     * The ProductId was not found in the device model properties.
     */
    EC_B1_002,

    /**
     * The DeviceChose step has not been shown.
     */
    EC_B1_003,

    /**
     * Failed to generate QR code
     */
    EC_B1_004,

    /**
     * No Device Type label
     */
    EC_B1_005,

    /**
     * Linked device mismatch
     */
    EC_B1_006,

    /**
     * No linked device
     */
    EC_B1_007,

    /**
     * Could not delete device alias from cloud service
     */
    EC_B1_008,

    /**
     * Issue with backend session
     */
    EC_B1_009,

    /**
     * The message for the context menu item could not be found.
     */
    EC_B1_00A,

    /**
     * An optional DeviceReference view is not present when it should be.
     */
    EC_B1_00B,

    /**
     * The view to host a custom from the backend could not be found or
     * activated.
     */
    EC_B1_00C,

    /**
     * An unforeseen error occured when PluginsView ask the content of a node.
     */
    EC_B1_00D,

    /**
     * An unforeseen error occured when PluginsView ask the node's properties
     */
    EC_B1_00E,

    /**
     * An unforeseen error occured when PluginsView get the image of an item's content
     */
    EC_B1_00F,

    /**
     * An unforeseen error occured when PluginsView notify
     * the MOM path of a selected item
     */
    EC_B1_010,

    /**
     * An unforeseen error occured when opening the DeviceReference view
     */
    EC_B1_011,

    /**
     * An unforeseen error occured when getting the MOMPath from opened RegisterPropertiesView
     */
    EC_B1_012,

    /**
     * An unforeseen error occured when trying to change password for user
     */
    EC_B1_013,

    /**
     * An unforeseen error occured when creating ActionSetItems for use in ActionDialog
     */
    EC_B1_014,

    /**
     * An unforeseen error occured when bringing up ActionDialog
     */
    EC_B1_015,

    /**
     * An unforeseen error occured when bringing up NewDeviceDialog
     */
    EC_B1_016,

    /**
     * An unforeseen error occured when bringing up NewRuleDialog
     */
    EC_B1_017,

    /**
     * An unforeseen error occured when registering userTile with dialoghandler
     */
    EC_B1_018,

    /**
     * An unforeseen error occured when informing how to connect to Emma App
     */
    EC_B1_019,

    /**
     * An unforeseen error occured when invoking 'sign in' from menu
     */
    EC_B1_01A,

    /**
     * An unforeseen error occured when invoking 'sign in' from menu
     */
    EC_B1_01B,

    /**
     * An unforeseen error occured when logging in user
     */
    EC_B1_01C,

    /**
     * An unforeseen error occured when deleting a device from Emma Cloud
     */
    EC_B1_01D,

    /**
     * An unforeseen error occured when activating the Shared Space View
     */
    EC_B1_01E,

    /**
     * An unforeseen error occured when activating from the History View
     */
    EC_B1_01F,

    /**
     * An unforeseen error occured when enabling/disbling RememberDialogPresenceListener
     */
    EC_B1_020,

    /**
     * An unforeseen error occured when creating the new Passcode
     */
    EC_B1_021,

    /**
     * An unforeseen error occured when deleting a node under the plugins view
     */
    EC_B1_022,

    /**
     * An unforeseen error occured when loading the notifications
     */
    EC_B1_027,

    /**
     * An unforeseen error occured when starting a process
     */
    EC_B1_028,

    /**
     * An unforeseen error occured when deleting a notification
     */
    EC_B1_029,

    /**
     * An unforeseen error occured when closing the last html browser
     */
    EC_B1_030

}
