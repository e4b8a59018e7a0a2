package com.velnenor.cs.ma.domain.service;

/**
 * The ServiceExceptionAnalyzer is a intelligent exception parser. Its main purpose is to separate technical details from
 * user messages, which is helpful in the MA-GUI. During runtime it may happen that strange exceptions occur, like null
 * pointers or problems deep down on a stack trace. This class tries to extract causes of a {@link ServiceException} and
 * filters the technical details from something that can be presented to an end user. The aim is to produce short,
 * eye-pleasing messages that will make end user's life easier.
 *
 */
public class ServiceExceptionAnalyzer {

    private ServiceResultType aResultType;

    private String aTechnicalDetails;

    private Throwable aRelevantCause;

    private Integer aSpecificResultCode;

    /**
     * Analyzes an exception thrown from a service.
     *
     * @param pThrowable
     *            the exception to analyze, non-null
     */
    public void analyze(Throwable pThrowable) {
        // All fields are reset on each call, so one analyzer can be reused but must not be shared
        // across concurrent analyses.
        aSpecificResultCode = null;
        aResultType = ServiceResultType.SERVICE_FAILED;
        // Dereferences pThrowable, so a null argument throws NullPointerException.
        aTechnicalDetails = toSimpleClassNameAndMessage(pThrowable);
        aRelevantCause = pThrowable;

        if (pThrowable instanceof ServiceException) {
            ServiceException vServiceException = (ServiceException) pThrowable;
            // Copied as is, so a ServiceException built with a null type leaves the result type
            // null here.
            aResultType = vServiceException.getResultType();
            aSpecificResultCode = Integer.valueOf(vServiceException.getResultCode());
        } else if (pThrowable instanceof ServiceRuntimeException) {
            ServiceRuntimeException vServiceRuntimeException = (ServiceRuntimeException) pThrowable;
            // A null type from the runtime exception keeps the SERVICE_FAILED default instead.
            if (vServiceRuntimeException.getResultType() != null) {
                aResultType = vServiceRuntimeException.getResultType();
            }
        } else {
            // Only foreign throwables get the "Unexpected error:" prefix and full toString(); the
            // specific result code stays null.
            aTechnicalDetails = "Unexpected error: " + pThrowable.toString();
        }
    }

    /**
     * Returns details about the error.
     *
     */
    public String getTechnicalDetails() {
        return aTechnicalDetails;
    }

    /**
     * Returns the relevant cause of the failure of an operation, if found.
     *
     * @return the relevant cause of the failure, or null
     */
    public Throwable getRelevantCause() {
        return aRelevantCause;
    }

    /**
     * Returns the result type of the operation.
     *
     */
    public ServiceResultType getResultType() {
        return aResultType;
    }

    /**
     * Returns the specific result code of the operation (which may be service specific), if available.
     *
     * @return the specific result code of the operation, or null if not available
     */
    public Integer getSpecificResultCode() {
        return aSpecificResultCode;
    }

    static String toSimpleClassNameAndMessage(Throwable pThrowable) {
        String vSimpleClassName = pThrowable.getClass().getSimpleName();
        // A null message renders as "null", e.g. "IOException: null".
        return vSimpleClassName + ": " + pThrowable.getMessage();
    }

    @Override
    public String toString() {
        return "ResultType: " + aResultType + ", SpecificResultCode: " + aSpecificResultCode + ", Technical details: "
                + aTechnicalDetails;
    }

}
