package com.velnenor.cs.ma.fc.domain.service;

/**
 * Exception can be created for both http errors and local errors.
 * <p>
 * For local (non-http) errors will hold a status code. To check the type of the error {@link
 * #getStatusCode()}
 * </p>
 */
public class ServiceSynchronizationException extends Exception {

    /**
     * Default serial ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both codes may be null. The HTTP code is set only by the four-argument constructor.
     */
    private final Integer aStatusCode;

    private final Integer aHttpStatusCode;

    /**
     * @param pMessage
     *            the exception message.
     * @param pCause
     *            the cause.
     * @param pStatusCode
     *            the status code.
     * @param pHttpStatusCode
     *            the HTTP status code.
     */
    public ServiceSynchronizationException(String pMessage, Throwable pCause, Integer pStatusCode,
            Integer pHttpStatusCode) {
        super(pMessage, pCause);
        this.aStatusCode = pStatusCode;

        this.aHttpStatusCode = pHttpStatusCode;
    }

    /**
     * Convenience constructor for the case when an exception is available and an int status code.
     *
     * @param pMessage
     *            Details of the exception.
     * @param pCause
     *            The cause of the exception.
     * @param pStatusCode
     *            Numeric code that identifies this exception.
     */
    public ServiceSynchronizationException(String pMessage, Throwable pCause, int pStatusCode) {
        // Used when there is a cause. The status code is boxed and no HTTP code is set.
        this(pMessage,
            pCause,
            Integer.valueOf(pStatusCode),
            null);
    }

    /**
     * Convenience constructor for everything specified but an exception.
     *
     * @param pMessage
     *            Details of the exception.
     */
    public ServiceSynchronizationException(String pMessage) {
        // With no code supplied, the status code defaults to -9.
        this(pMessage,
            null,
            Integer.valueOf(-9),
            null);
    }

    /**
     * Convenience constructor for the case when an int status code is passed without an exception.
     *
     * @param pMessage
     *            Details of the exception.
     * @param pStatusCode
     *            Numeric code that identifies this exception.
     */
    public ServiceSynchronizationException(String pMessage, Integer pStatusCode) {
        // The status code passed in may itself be null here.
        this(pMessage,
            null,
            pStatusCode,
            null);
    }

    public Integer getStatusCode() {
        return this.aStatusCode;
    }

    public Integer getHttpStatusCode() {
        return this.aHttpStatusCode;
    }
}
