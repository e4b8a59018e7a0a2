package com.velnenor.cs.ma.domain.ta;

/**
 * Thrown when a TA file can not be read or does not follow the TA file format.
 * <p>
 * It is unchecked, since {@link TAFileParser#parse(java.io.InputStream)} is called from code that
 * declares no exception for it.
 *
 */
public class TAFileParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage
     *            what is wrong with the TA file
     */
    public TAFileParseException(String pMessage) {
        super(pMessage);
    }

    /**
     * @param pMessage
     *            what is wrong with the TA file
     * @param pCause
     *            the exception that caused this one
     */
    public TAFileParseException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
