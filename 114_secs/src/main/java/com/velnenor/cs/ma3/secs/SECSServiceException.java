package com.velnenor.cs.ma3.secs;

/**
 *
 * This Exception presents a general error from the SECS service.
 * <p>
 */
public class SECSServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int aSecsInternalCode;
    private final String aSecsInternalMessage;
    private final String aTranslatedMessage;
    private final Throwable aThrowable;
    private final String aSecsExtendedMessage;
    private final int aWindowsErrrorCode;
    private final String aWindowsErrorMessage;
    private final String aDisplayableMessage;

    /**
     * Constructor for this exception class when there is no windows error code and message.
     *
     * @param aSecsInternalCode the secs error code
     * @param aTranslatedMessage the translated message from the original secs error message.
     * @param aSecsInternalMessage the secs error message
     * @param aDisplayableMessage user friendly message
     * @param aThrowable the underlying exception, can be null
     */
    public SECSServiceException(final int aSecsInternalCode,
            final String aTranslatedMessage, final String aSecsInternalMessage,
            final String aDisplayableMessage, final Throwable aThrowable) {
        // The detail message always carries the numeric code in parentheses, e.g. "Bad key(42)"
        // for code 42.
        super(aTranslatedMessage + "(" + aSecsInternalCode + ")");
        this.aSecsInternalCode = aSecsInternalCode;
        this.aTranslatedMessage = aTranslatedMessage;
        this.aSecsInternalMessage = aSecsInternalMessage;
        this.aThrowable = aThrowable;
        this.aDisplayableMessage = aDisplayableMessage;
        // Without extended or Windows data, these stay null or zero; a zero Windows code
        // suppresses the Windows text in getLogMessage.
        this.aSecsExtendedMessage = null;
        this.aWindowsErrrorCode = 0;
        this.aWindowsErrorMessage = null;
    }

    /**
     * Constructor for this exception class.
     *
     * @param aSecsInternalCode the secs error code
     * @param aTranslatedMessage the translated message from the original secs error message.
     * @param aSecsInternalMessage the secs error message
     * @param aSecsExtendedMessage the secs extended error message
     * @param aWindowsErrrorCode the windows error code
     * @param aWindowsErrorMessage the windows error message
     * @param aDisplayableMessage user friendly message
     * @param aThrowable the underlying exception, can be null
     */
    public SECSServiceException(final int aSecsInternalCode,
        final String aTranslatedMessage, final String aSecsInternalMessage, final String aSecsExtendedMessage, 
        final int aWindowsErrrorCode, final String aWindowsErrorMessage, final String aDisplayableMessage, 
        final Throwable aThrowable) {
        // The Windows part is appended only when the code is non-zero, so a zero code gives the
        // same message as the shorter constructor.
        super(aTranslatedMessage + "(" + aSecsInternalCode + ")" + formatWindowsError(aWindowsErrrorCode, aWindowsErrorMessage));
        this.aSecsInternalCode = aSecsInternalCode;
        this.aTranslatedMessage = aTranslatedMessage;
        this.aSecsInternalMessage = aSecsInternalMessage;
        this.aThrowable = aThrowable;
        this.aSecsExtendedMessage = aSecsExtendedMessage;
        this.aWindowsErrrorCode = aWindowsErrrorCode;
        this.aWindowsErrorMessage = aWindowsErrorMessage;
        this.aDisplayableMessage = aDisplayableMessage;
    }

    /**
     * A zero code means no Windows error and yields an empty string. For any other code the
     * message is printed even when it is null, e.g. " Windows Error code:5 corresponding error
     * message:null".
     */
    private static String formatWindowsError(final int aWindowsErrrorCode, final String aWindowsErrorString) {
        if (aWindowsErrrorCode == 0) {
            return "";
        }
        return " Windows Error code:" + aWindowsErrrorCode + " corresponding error message:" + aWindowsErrorString;
    }

    /**
     * Get the internal SECS error message.
     *
     * @return The SECS error string
     */
    public String getSecsInternalMessage() {
        return aSecsInternalMessage;
    }

    /**
     * Return the translated SECS error message.
     *
     * @return The translated message string
     */
    public String getTranslatedMessage() {
        return aTranslatedMessage;
    }

    /**
     * Return the "user friendly" error message.
     *
     * @return "user friendly" error message
     */
    public String getUserFriendlyMessage() {
        // This returns the translated message, not aDisplayableMessage; the displayable text comes
        // only from getDisplayableMessage.
        return aTranslatedMessage;
    }

    /**
     * Return the error message for debug/log.
     *
     * @return The error message for debug/log
     */
    public String getLogMessage() {
        // The extended message is added with no separator before it, so it follows the closing
        // parenthesis directly.
        return "SECS Message:" + aTranslatedMessage + ", (" + aSecsInternalMessage + ")" + getSecsExtendedMessage() + formatWindowsError(aWindowsErrrorCode, aWindowsErrorMessage);
    } 

    /**
     * Return the error message to be displayed by client on the screen
     *
     * @return The error message for displaying on the client's screen
     */
    public String getDisplayableMessage() {
        return aDisplayableMessage;
    } 

    /**
     * A null extended message contributes nothing to the log text.
     */
    private String getSecsExtendedMessage() {
        if (aSecsExtendedMessage == null) {
            return "";
        }
        return "Secs Extended Message:" + aSecsExtendedMessage;
    }

}
