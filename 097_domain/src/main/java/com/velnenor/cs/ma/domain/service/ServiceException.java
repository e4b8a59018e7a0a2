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
        super(createDetailsMessage(null, null, pTechnicalMessage), pCause);
        aResultCode = pResultCode;
        aResultType = pResultType;
    }

    /**
     * Constructor for a failure in a method of an API; the API and method names go into the
     * technical message.
     */
    public ServiceException(String pApi, String pMethod, int pResultCode, ServiceResultType pResultType,
            String pTechnicalMessage, Throwable pCause) {
        this(pResultCode, pResultType, createDetailsMessage(pApi, pMethod, pTechnicalMessage), pCause);
    }

    /**
     * Convenient constructor.
     */
    public ServiceException(String pApi, String pMethod, int pResultCode, String pTechnicalMessage, Throwable pCause) {
        this(pApi, pMethod, pResultCode, ServiceResultType.SERVICE_FAILED, pTechnicalMessage, pCause);
    }

    /**
     * Convenient constructor.
     */
    public ServiceException(String pApi, String pMethod, int pResultCode, Throwable pCause) {
        this(pApi, pMethod, pResultCode, null, pCause);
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

    /**
     * Convenient constructor.
     */
    public ServiceException(String pTechnicalMessage, Throwable pCause) {
        // No specific result code is given: -9 is the code of a service failed for an unknown
        // error, the one a SERVICE_FAILED result gets when it carries no code of its own.
        this(-9, pTechnicalMessage, pCause);
    }

    /**
     * Convenient constructor.
     */
    public ServiceException(String pTechnicalMessage) {
        this(pTechnicalMessage, null);
    }

    static String createDetailsMessage(String pApi, String pMethod, String pTechnicalMessage) {

        StringBuilder vStrBldr = new StringBuilder();

        // E.g. "S1Protocol.sendFile()"; without API, method and message the result is "".
        if (pApi != null) {
            vStrBldr.append(pApi).append(".");
        }
        if (pMethod != null) {
            vStrBldr.append(pMethod).append("()");
        }

        if (pTechnicalMessage != null) {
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
