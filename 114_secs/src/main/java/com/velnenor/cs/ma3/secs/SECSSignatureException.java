package com.velnenor.cs.ma3.secs;

import java.security.SignatureException;

/**
 *
 * This exception represents a SECS signature error.
 * <p>
 */
public class SECSSignatureException extends SignatureException {

    /**
     * The version is fixed at 1; it must change whenever the serialized fields change.
     */
    private static final long serialVersionUID = 1L;

    private final int aSecsInternalCode;
    private final String aSecsInternalMessage;
    private final int aWindowsErrorCode;
    private final String aWindowsErrorString;
    private final String aSECSExtendedErrorMessage;

    /**
     * Constructor for this exception class.
     *
     * @param aSecsInternalCode the SECS error code for signature
     * @param aSecsInternalMessage the SECS error Message
     * @param secsExtendedErrorMessage Secs Extended Error Message
     * @param windowsErrorCode Windows error code
     * @param windowsErrorString Windows error string
     */
    public SECSSignatureException(final int aSecsInternalCode, final String aSecsInternalMessage, final String secsExtendedErrorMessage, final int windowsErrorCode, final String windowsErrorString) {

        // All parts are concatenated as they are. A null extended message or Windows string
        // appears as "null", and there is no space between the extended message and the Windows
        // string, e.g. "Bad(3) extfail(0)" for extended "ext" and Windows string "fail".
        super(aSecsInternalMessage + "(" + aSecsInternalCode + ") " + secsExtendedErrorMessage + windowsErrorString + "(" + windowsErrorCode + ")");

        this.aSecsInternalCode = aSecsInternalCode;
        this.aSecsInternalMessage = aSecsInternalMessage;
        this.aWindowsErrorCode = windowsErrorCode;
        this.aWindowsErrorString = windowsErrorString;
        this.aSECSExtendedErrorMessage = secsExtendedErrorMessage;
    }

    /**
     * Get the SECS error code for signature.
     *
     * @return The SECS error code
     */
    public int getSecsInternalCode() {
        return aSecsInternalCode;
    }

    /**
     * Get the SECS error Message.
     *
     * @return The SECS error Message
     */
    public String getSecsInternalMessage() {
        return aSecsInternalMessage;
    }

    /**
     * Get the Windows error code for signature.
     *
     * @return The Windows error code
     */
    public int getWindowsErrorCode() {
        return aWindowsErrorCode;
    }

    /**
     * Get the Windows error message.
     *
     * @return The Windows error message
     */
    public String getWindowsErrorString() {
        return aWindowsErrorString;
    }

    /**
     * Get the SECS extendedErrorMessage.
     *
     * @return the SECS extendedErrorMessage.
     */
    public String getSecsExtendedErrorMessage() {
        return aSECSExtendedErrorMessage;
    }

}
