package com.velnenor.cs.ma3.secs.internal.utils;

/**
 * Translates the error information of the SECS libraries into client messages.
 * The table that maps SECS internal codes and messages to client codes and texts is not part of
 * this class; a SECS code is kept as the client code and described by its number.
 */
public final class SECSInternalErrorCodes {

    private SECSInternalErrorCodes() {
        // Not to be instantiated
    }

    /**
     * Interprets the error information of a SECS exception.
     *
     * @param pSECSInternalCode the SECS internal error code
     * @param pSECSErrorMessage the SECS error message
     * @return the client translation code
     */
    public static int interpretSecsErrorInformation(int pSECSInternalCode, String pSECSErrorMessage) {
        return pSECSInternalCode;
    }

    /**
     * Returns the English text of a client translation code.
     *
     * @param pClientTranslation the client translation code
     * @return the English text
     */
    public static String getCorrespondingLocalesEn(int pClientTranslation) {
        return "SECS error " + pClientTranslation;
    }

    /**
     * Formats a message for display. A zero code gives the message as it is, any other code is
     * appended in parentheses, e.g. "Bad key(42)" for code 42.
     *
     * @param pCode the code, 0 when there is none
     * @param pMessage the message
     * @return the displayable message
     */
    public static String formatMessage(int pCode, String pMessage) {
        if (pCode == 0) {
            return pMessage;
        }
        return pMessage + "(" + pCode + ")";
    }
}
