package com.velnenor.cs.ma.domain.service;

import java.util.Optional;

/**
 * This (expendable) class contains the result of a service start or execution.
 *
 */
public class ServiceResult {

    /**
     * Stores Optional instead of null; a null service type comes back as Optional.empty().
     */
    private Optional<ServiceType> aServiceType;
    private final ServiceResultType aResultType;
    private final String aMessage;
    private final Throwable aCause;
    private final Integer aStatusCode;
    private Optional<Boolean> aActivationNeeded;
    private Optional<Boolean> aActivationPerformed;

    /**
     * Shared constants; safe to reuse because the result type, message, cause and status code are
     * final and there are no setters.
     */
    public static final ServiceResult SUCCESSFUL = new ServiceResult(ServiceResultType.SUCCESSFUL);
    public static final ServiceResult USER_CANCELED = new ServiceResult(ServiceResultType.USER_CANCELED);
    public static final ServiceResult NOT_APPLICABLE = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

    /**
     * Creates a service result.
     *
     * @param pResultType
     *            the type of the result
     */
    public ServiceResult(ServiceResultType pResultType) {
        this(null, pResultType, null, null, null, null, null);
    }

    /**
     * Creates a service result.
     *
     * @param pResultType
     *            the type of the result
     * @param pCause
     *            the cause behind result
     */
    public ServiceResult(ServiceResultType pResultType, Throwable pCause) {
        this(null, pResultType, null, pCause, null, null, null);
    }

    /**
     * Creates a service result for a service run.
     *
     * @param pResultType
     *            the type of the result
     * @param pMessage
     *            the message behind the cause
     * @param pCause
     *            the cause behind result
     */
    public ServiceResult(ServiceResultType pResultType, String pMessage, Throwable pCause) {
        this(null, pResultType, pMessage, pCause, null, null, null);
    }

    /**
     * Creates a service result for a service run.
     *
     * @param pResultType
     *            the type of the result
     * @param pMessage
     *            the message behind the cause
     * @param pCause
     *            the cause behind result
     * @param pStatusCode
     *            Status code of service that was executed
     */
    public ServiceResult(ServiceResultType pResultType, String pMessage, Throwable pCause, Integer pStatusCode) {
        this(null, pResultType, pMessage, pCause, pStatusCode, null, null);
    }

    /**
     * Creates a service result for a service run.
     *
     * @param pServiceType
     *            the service that was executed
     * @param pResultType
     *            the type of the result
     * @param pMessage
     *            the message behind the cause
     */
    public ServiceResult(ServiceType pServiceType, ServiceResultType pResultType, String pMessage) {
        this(pServiceType, pResultType, pMessage, null, null, null, null);
    }

    /**
     * Creates a service result for a service run.
     *
     * @param pServiceType
     *            the service that was executed
     * @param pResultType
     *            the type of the result
     * @param pMessage
     *            the message behind the cause
     * @param pCause
     *            the cause behind result
     */
    public ServiceResult(ServiceType pServiceType, ServiceResultType pResultType, String pMessage, Throwable pCause) {
        this(pServiceType, pResultType, pMessage, pCause, null, null, null);
    }

    /**
     * Creates a service result for a service run, without a status code.
     *
     * @param pServiceType
     *            the service that was executed
     * @param pResultType
     *            the type of the result
     * @param pMessage
     *            the message behind the cause
     * @param pCause
     *            the cause behind result
     * @param pActivationNeeded
     *            Should be true if activation is needed for service
     * @param pActivationPerformed
     *            Should be true if activation was performed for service
     */
    public ServiceResult(ServiceType pServiceType, ServiceResultType pResultType, String pMessage, Throwable pCause,
            Boolean pActivationNeeded, Boolean pActivationPerformed) {
        this(pServiceType, pResultType, pMessage, pCause, null, pActivationNeeded, pActivationPerformed);
    }

    /**
     * Creates a service result for a service run.
     *
     * @param pServiceType
     *            the service that was executed
     * @param pResultType
     *            the type of the result, non-null
     * @param pMessage
     *            the message behind the cause
     * @param pCause
     *            the cause behind result
     * @param pStatusCode
     *            Status code of service that was executed
     * @param pActivationNeeded
     *            Should be true if activation is needed for service
     * @param pActivationPerformed
     *            Should be true if activation was performed for service
     */
    public ServiceResult(ServiceType pServiceType, ServiceResultType pResultType, String pMessage, Throwable pCause,
            Integer pStatusCode, Boolean pActivationNeeded, Boolean pActivationPerformed) {
        super();
        // The result type is the only mandatory field.
        if (pResultType == null) {
            throw new IllegalArgumentException("A ServiceResult has to have a result type.");
        }
        aServiceType = Optional.ofNullable(pServiceType);
        aResultType = pResultType;
        aMessage = pMessage;
        aCause = pCause;
        aStatusCode = pStatusCode;
        aActivationNeeded = Optional.ofNullable(pActivationNeeded);
        aActivationPerformed = Optional.ofNullable(pActivationPerformed);
    }

    /**
     * Get service type.
     *
     * @return None if service type for result is unknown.
     */
    public Optional<ServiceType> getServiceType() {
        return aServiceType;
    }

    /**
     * Get specific status code of service that this {@link ServiceResult} refers to.
     *
     * @return null, if the specific status code is not defined for the service
     */
    public Integer getSpecificStatusCode() {
        return aStatusCode;
    }

    /**
     * Get result type
     *
     * @return returns the type of the result
     */
    public final ServiceResultType getResultType() {
        return aResultType;
    }

    /**
     * Get result type
     *
     * @return returns the type of the result, the same as {@link #getResultType()}
     */
    public final ServiceResultType getType() {
        return aResultType;
    }

    /**
     * The message behind an executed service's cause
     *
     * @return returns message behind a cause
     */
    public final String getMessage() {
        return aMessage;
    }

    /**
     * Get true if activation is needed for service
     *
     * @return Returns an empty Optional if pActivationNeeded was set to null.
     */
    public final Optional<Boolean> isActivationNeeded() {
        return aActivationNeeded;
    }

    /**
     * Get true if activation was performed for service
     *
     * @return Returns an empty Optional if pActivationPerformed was set to null.
     */
    public final Optional<Boolean> wasActivationPerformed() {
        return aActivationPerformed;
    }

    /**
     * Get cause
     *
     * @return cause behind result
     */
    public final Throwable getCause() {
        return aCause;
    }

    @Override
    public final String toString() {
        // Omits service type, status code and activation flags.
        return "ServiceResult type=" + aResultType + ", message=" + aMessage + ", cause=" + aCause;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ServiceResult other = (ServiceResult) obj;
        // Equality uses only the result type, so results with different messages, causes or
        // service types are equal; hashCode is overridden to match.
        if (aResultType != other.aResultType) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return aResultType.hashCode();
    }

}
