package com.velnenor.cs.ma.domain.service;

/**
 * A simple checked exception to make it possible for services and service access to inform callers about problems.
 *
 */
public final class ServiceException extends Exception {

    /**
     * Result code and type are serialized with the exception; changing these fields breaks
     * compatibility with already serialized instances.
     */
    private static final long serialVersionUID = 1L;

    private final int aResultCode;

    private final ServiceResultType aResultType;

    /**
     * Constructor.
     */
    public ServiceException(int pResultCode, ServiceResultType pResultType, String pTechnicalMessage, Throwable pCause) {
        // A null technical message becomes "" rather than null, so getMessage() never returns null
        // for this class.
        super(createDetailsMessage(pTechnicalMessage), pCause);
        aResultCode = pResultCode;
        aResultType = pResultType;
    }

    /**
     * Convenient constructor.
     */
    public ServiceException(int pResultCode, String pTechnicalMessage, Throwable pCause) {
        // Defaults the result type to SERVICE_FAILED.
        this(pResultCode, ServiceResultType.SERVICE_FAILED, pTechnicalMessage, pCause);
    }

    /**
     * Convenient constructor.
     */
    public ServiceException(int pResultCode, Throwable pCause) {
        // The message is null here, which createDetailsMessage turns into "".
        this(pResultCode, null, pCause);
    }

    static String createDetailsMessage(String pTechnicalMessage) {

        StringBuilder vStrBldr = new StringBuilder();

        if (pTechnicalMessage != null) {
            // The builder is always empty at this point, so the separator is never appended; the
            // result is just the message, or "" for null.
            if (vStrBldr.length() > 0) {
                vStrBldr.append(" ");
            }

            vStrBldr.append(pTechnicalMessage);
        }

        return vStrBldr.toString();
    }

    /**
     * Service specific result code.
     *
     */
    public int getResultCode() {
        return aResultCode;
    }

    /**
     * Will indicate the type of result.
     *
     */
    public ServiceResultType getResultType() {
        return aResultType;
    }

}
