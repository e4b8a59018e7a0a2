package com.velnenor.cs.device.io.generic.protocol;

/**
 * The RemoteErrorException is thrown whenever an operation has failed on the device-side. This
 * exception does not however mean that the communication has ceased to work, hence this is a
 * subclass of GenericCommunicationException.
 *
 */
public class RemoteErrorException extends GenericCommunicationException {

    private static final long serialVersionUID = 8423439422595959135L;

    /**
     * If file or directory not found is returned, errorCode is set to this
     */
    public static final int ERROR_FILE_OR_DIR_NOT_FOUND = 0;

    /**
     * If error code is returned by the device, but not parsed, errorCode is set to this
     */
    public static final int ERROR_UNSPECIFIED_ERROR = -1;
    /**
     * The switch to a high speed USB connection was not needed.
     */
    public static final int ENABLE_USB_HIGH_SPEED_NOT_NEEDED = 1006;
    /**
     * The transceiver does not support USB high speed.
     */
    public static final int USB_HIGH_SPEED_NOT_SUPPORTED_BY_TRANSCEIVER = 1005;

    /**
     * Holds a device-supplied code or one of the constants above. Note that 0 means file or
     * directory not found here, not success.
     */
    private final int aErrorCode;

    /**
     * Creates a new RemoteErrorException containing the specified message. The errorCode is set to
     * {@link #ERROR_UNSPECIFIED_ERROR}.
     *
     * @param pMessage Message
     */
    public RemoteErrorException(String pMessage) {
        // Without an explicit code, ERROR_UNSPECIFIED_ERROR (-1) is used.
        this(pMessage, ERROR_UNSPECIFIED_ERROR);
    }

    /**
     * Creates a new RemoteErrorException containing the specified message and errorCode.
     *
     * @param pMessage Message
     * @param pErrorCode The error code
     */
    public RemoteErrorException(String pMessage, int pErrorCode) {
        super(pMessage);
        aErrorCode = pErrorCode;
    }

    /**
     * Get the error code supplied by the device with the exception.
     *
     * @return The error code
     */
    public int getErrorCode() {
        return aErrorCode;
    }
}
