package com.velnenor.cs.ma.domain.service;

/**
 * This RuntimeException is used in situations when a Checked Exception is not appropriate but there is still a need to
 * identify what {@link ServiceResultType} that is the reason.
 *
 */
public class ServiceRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** The result type that caused this Exception */
    private final ServiceResultType aResultType;

    /**
     * These constructors leave aResultType null; through the constructor with a type a null type
     * is also possible.
     */
    public ServiceRuntimeException(String pMessage) {
        super(pMessage);
        aResultType = null;
    }

    public ServiceRuntimeException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
        aResultType = null;
    }

    /**
     * Constructs a ServiceRuntimeException
     *
     * @param pResultType
     *            the ServiceResultType of the Exception
     * @param pMessage
     *            The message of the Exception
     * @param pCause
     *            the Throwable that caused this Exception
     */
    public ServiceRuntimeException(ServiceResultType pResultType, String pMessage, Throwable pCause) {
        super(pMessage, pCause);
        // A null type is allowed here; ServiceExceptionAnalyzer then falls back to SERVICE_FAILED.
        aResultType = pResultType;
    }

    /**
     * Returns the result type that this Exception is connected to
     *
     * @return the result type
     */
    public ServiceResultType getResultType() {
        // May return null, so callers must check before use.
        return aResultType;
    }

}
