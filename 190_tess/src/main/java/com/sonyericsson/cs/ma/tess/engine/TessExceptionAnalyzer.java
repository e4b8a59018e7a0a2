package com.sonyericsson.cs.ma.tess.engine;

import com.sonyericsson.cs.logging.ErrorCode;
import com.velnenor.cs.ma.domain.service.ServiceException;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.lang.reflect.InvocationTargetException;

import javax.script.ScriptException;

/**
 * Analyzes an exception thrown while a service is run by the TESS engine. It finds the phase the
 * service failed in (compiling the code, injecting the configuration, executing the service), the
 * relevant cause behind wrapping exceptions, the result type and the specific result code, and it
 * separates the technical details from what can be shown to an end user.
 */
public class TessExceptionAnalyzer {

    /**
     * The phase of a service run that an exception comes from.
     */
    public enum Phase {
        /**
         * The code of the service could not be compiled.
         */
        COMPILATION,
        /**
         * The configuration could not be injected into the service.
         */
        INJECTION,
        /**
         * The service failed while executing.
         */
        EXECUTION,
        /**
         * The exception does not tell the phase.
         */
        UNKNOWN
    }

    private Phase aPhase;

    private ServiceResultType aResultType;

    private String aTechnicalDetails;

    private Throwable aRelevantCause;

    private Integer aSpecificResultCode;

    /**
     * Analyzes an exception thrown from a service run.
     *
     * @param pThrowable
     *            the exception to analyze, non-null
     */
    public void analyze(Throwable pThrowable) {
        aPhase = Phase.UNKNOWN;
        aResultType = ServiceResultType.SERVICE_FAILED;
        aSpecificResultCode = null;
        aRelevantCause = pThrowable;

        if (pThrowable instanceof ScriptException) {
            aPhase = Phase.COMPILATION;
        } else if (pThrowable instanceof InvocationTargetException) {
            // The service itself threw: its exception is the target of the reflective call.
            aPhase = Phase.EXECUTION;
            if (((InvocationTargetException) pThrowable).getTargetException() != null) {
                aRelevantCause = ((InvocationTargetException) pThrowable).getTargetException();
            }
        } else if (pThrowable instanceof ReflectiveOperationException) {
            aPhase = Phase.INJECTION;
        }

        // A service exception wrapped by the engine or the script runtime is the relevant cause.
        for (Throwable vCause = aRelevantCause; vCause != null; vCause = vCause.getCause()) {
            if (vCause instanceof ServiceException || vCause instanceof ServiceRuntimeException) {
                aRelevantCause = vCause;
                aPhase = Phase.EXECUTION;
                break;
            }
        }

        if (aRelevantCause instanceof ServiceException) {
            ServiceException vServiceException = (ServiceException) aRelevantCause;
            aResultType = vServiceException.getResultType();
            aSpecificResultCode = Integer.valueOf(vServiceException.getResultCode());
            aTechnicalDetails = toSimpleClassNameAndMessage(aRelevantCause);
        } else if (aRelevantCause instanceof ServiceRuntimeException) {
            ServiceRuntimeException vServiceRuntimeException = (ServiceRuntimeException) aRelevantCause;
            if (vServiceRuntimeException.getResultType() != null) {
                aResultType = vServiceRuntimeException.getResultType();
            }
            aTechnicalDetails = toSimpleClassNameAndMessage(aRelevantCause);
        } else {
            aTechnicalDetails = "Unexpected error in phase " + aPhase + ": " + aRelevantCause.toString();
        }
    }

    /**
     * Returns the phase of the service run that the exception comes from.
     *
     * @return the phase
     */
    public Phase getPhase() {
        return aPhase;
    }

    /**
     * Returns the error code to log the failure with.
     *
     * @return the error code of the phase
     */
    public ErrorCode getErrorCode() {
        final ErrorCode vErrorCode;
        switch (aPhase) {
            case COMPILATION:
                vErrorCode = CoreErrorCodes.EC_A3_037;
                break;
            case INJECTION:
                vErrorCode = CoreErrorCodes.EC_A3_014;
                break;
            default:
                vErrorCode = CoreErrorCodes.EC_A3_015;
        }
        return vErrorCode;
    }

    /**
     * Returns details about the error.
     *
     * @return the technical details
     */
    public String getTechnicalDetails() {
        return aTechnicalDetails;
    }

    /**
     * Returns the relevant cause of the failure.
     *
     * @return the relevant cause of the failure
     */
    public Throwable getRelevantCause() {
        return aRelevantCause;
    }

    /**
     * Returns the result type of the service run.
     *
     * @return the result type
     */
    public ServiceResultType getResultType() {
        return aResultType;
    }

    /**
     * Returns the specific result code of the service run (which may be service specific), if
     * available.
     *
     * @return the specific result code, or null if not available
     */
    public Integer getSpecificResultCode() {
        return aSpecificResultCode;
    }

    static String toSimpleClassNameAndMessage(Throwable pThrowable) {
        return pThrowable.getClass().getSimpleName() + ": " + pThrowable.getMessage();
    }

    @Override
    public String toString() {
        return "Phase: " + aPhase + ", ResultType: " + aResultType + ", SpecificResultCode: "
                + aSpecificResultCode + ", Technical details: " + aTechnicalDetails;
    }
}
