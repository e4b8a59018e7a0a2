/*
 * Chooses the end-user text for a finished service from its numeric result code, falls back to its
 * result type, and returns null when neither gives any text.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;

// Result code specific messages take precedence over result type messages
class EndUserErrorMessages {

    /**
     * Example: code 6 returns the canceled text whatever the type. An unlisted code such as 0 with
     * type SUCCESSFUL finds nothing in either switch and returns null, while the same code with an
     * unlisted type gets the generic failure text.
     */
    static String getMessage(int aServiceResultCode, ServiceResultType aServiceResultType) {
        String message = getMessageByResultCode(aServiceResultCode);
        if (message == null) {
            message = getMessageByType(aServiceResultType);
        }
        return message;
    }

    /**
     * Null here tells getMessage to try the type, so every code not listed must keep falling
     * through to the default.
     */
    static String getMessageByResultCode(int aServiceResultCode) {
        switch (aServiceResultCode) {
        case 6: return "The service was canceled.";
        case 11: return "The service is not applicable for the connected device.";
        case 21: return "The device battery level is too low.";
        case 13: return CoreMessages.NotAllowedToUseActivationDongle;
        case 15: return CoreMessages.DeviceAlreadyActivated;
        case -33: return "The connected device has corrupt hardware and cannot be used.";
        case -34: return "Detected corrupt hardware in the connected device, the flash memory has too many bad blocks.";
        case -32: return CoreMessages.ActivationDongleMissing;
        case 22: return CoreMessages.ActivationDongleMissingUserNotAdmin;
        case 23: return CoreMessages.ActivationDongleSoftwareMissing;
        default: return null;
        }
    }

    /**
     * SUCCESSFUL is the only type that maps to null, and any type not listed gets the generic
     * failure text. A null type makes the enum switch throw NullPointerException.
     */
    static String getMessageByType(ServiceResultType aServiceResultType) {
        switch (aServiceResultType) {
        case USER_CANCELED: return "Canceled by user.";
        case SUCCESSFUL: return null;
        case NO_MEMCARD: return "Memory card is required for the service, but was not present.";
        case BACKEND_COMMUNICATION_FAILED: return "Network communication failed. Please check your internet connection.";
        case DEVICE_COMMUNICATION_FAILED: return "Failed to communicate with the device.";
        case MISSING_BUNDLE_LOGIC: return "Failed to set up the service for execution.";
        case ACTIVATION_DONGLE_NOT_FOUND_USER_NOT_ADMIN: return CoreMessages.ActivationDongleMissingUserNotAdmin;
        case NO_ACTIVATION_DONGLE: return CoreMessages.ActivationDongleMissing;
        case HARDWARE_CORRUPT_TOO_MANY_BAD_BLOCKS: return "The device has too many bad blocks.";
        case HARDWARE_CORRUPT: return "A hardware error was detected in the device.";
        case NOT_APPLICABLE: return "The service is not applicable for the device.";
        default: return "Failed to execute the service.";
        }
    }
}
