package com.velnenor.cs.device.io.generic.identification;

import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.util.List;

/**
 * Interface for returning the status / progress of the identification service
 */
public interface IIdentificationResult {
    /**
     * A sentinel that is different from SERVICE_COMPLETED_SUCCESSFULLY. It marks a result code
     * that has not been set yet.
     */
    int INIT_VALUE = -9999;

    /**
     * The identification operation was completed successfully
     */
    int SERVICE_COMPLETED_SUCCESSFULLY = 0;

    /**
     * List of the identifiers returned from the identification
     */
    List<Identifier> getIdentifiers();

    /**
     * Information to track the statistic of the completed identification.
     */
    GenericIdentificationTracking getTracking();

    /**
     * Checks if the identification was OK
     */
    boolean isOK();

    /**
     * Checks if the identification was canceled by the user
     */
    boolean isCanceled();

    /**
     * If some error occurred during the identification execution that demands an exception to be thrown,
     * the exception will be set here
     */
    Exception getException();

    /**
     * Setter for the exception field, called by the identification logic.
     */
    void setException(Exception pException);

    /**
     * The result code to indicate if there was an error or not
     *
     * @return {@code SERVICE_COMPLETED_SUCCESSFULLY} if no error, else an error code meaningful to your integration
     */
    int getResultCode();

    /**
     * Setter for the result code.
     *
     * @param pResultCode the result code to set
     */
    void setResultCode(int pResultCode);

}
