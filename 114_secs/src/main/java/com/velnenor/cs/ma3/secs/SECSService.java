package com.velnenor.cs.ma3.secs;

import java.io.IOException;
import java.security.SignatureException;

/**
 *
 * The central access point to the SECS signing and encryption operations.
 * <p>
 */
public interface SECSService {

    /**
     * Return an ID for the Certificate of the attached dongle, as reported by the SECS server.
     *
     * @return an ID for the Certificate.
     *
     * @throws SECSServiceException
     */
    public String getAuthCert() throws SECSServiceException;

    /**
     * Check the SECS server and return the ID of the current authentication certificate.
     *
     * @return an ID for the Certificate.
     *
     * @throws SECSServiceException
     */
    public String checkServer() throws SECSServiceException;

    /**
     * Get an S1 SIM lock signature for the given units.
     *
     * @param inputUnits the units to sign
     * @param deviceID the device id, an IMEI is truncated to 14 digits
     * @param transactionID the id of the SECS transaction
     * @param transactionIDSign the signature of the transaction id
     *
     * @return the signed units
     *
     * @throws SECSServiceException
     * @throws SignatureException when the input data is invalid
     */
    public SECSUnitData[] getS1SimlockSignature(final SECSUnitData[] inputUnits, final String deviceID,
        final String transactionID, final byte[] transactionIDSign) throws SECSServiceException, SignatureException;

    /**
     * Get signed remote lock data.
     *
     * @param productionMode the lock state, 1 activates and 0 deactivates
     * @param deviceId the device id, an IMEI is truncated to 14 digits
     * @param versionResponse the data to sign
     * @param transactionID the id of the SECS transaction
     * @param transactionIDSign the signature of the transaction id
     *
     * @return the signed data
     *
     * @throws SECSServiceException
     */
    public SECSData getSignedRemoteLock(final int productionMode, final String deviceId, final byte[] versionResponse,
        final String transactionID, final byte[] transactionIDSign) throws SECSServiceException;

    /**
     * Check if an activation dongle is available.
     *
     * @return true if a dongle is available
     *
     * @throws IOException in case of an IO error
     */
    public boolean isDongleAvailable() throws IOException;

    /**
     * Check if the dongle software is installed on the host.
     *
     * @return true if the dongle software is installed
     */
    public boolean isDongleSoftwareInstalled();

    /**
     * Get the step one data of a SAKE transaction, using the handle of a session.
     *
     * @param keyName the key name
     * @param imei the IMEI
     * @param handleIndex the native handle owned by the session
     * @param transactionID the id of the SECS transaction
     * @param transactionIDSign the signature of the transaction id
     *
     * @return the step one data
     */
    public SECSData getStepOneData(final String keyName, final String imei, final int handleIndex,
        final String transactionID, final byte[] transactionIDSign);

    /**
     * Execute step three of a SAKE transaction, using the handle of a session.
     *
     * @param challenge the challenge
     * @param handleIndex the native handle owned by the session
     * @param transactionID the id of the SECS transaction
     * @param transactionIDSign the signature of the transaction id
     *
     * @return the response data
     */
    public SECSData executeStepThree(final byte[] challenge, final int handleIndex, final String transactionID,
        final byte[] transactionIDSign);

    /**
     * Perform SAKE authentication, using the handle of a session.
     *
     * @param sakeHello the SAKE hello
     * @param handleIndex the native handle owned by the session
     * @param transactionID the id of the SECS transaction
     * @param transactionIDSign the signature of the transaction id
     *
     * @return the response data
     */
    public SECSData sakeAuthenticate(final byte[] sakeHello, final int handleIndex, final String transactionID,
        final byte[] transactionIDSign);

    /**
     * Perform SAKE authentication for a device.
     *
     * @param sakeHello the SAKE hello read from the device
     * @param deviceId the id of the device, for example the IMEI
     * @param transactionID the id of the SECS transaction
     * @param transactionIDSign the signature of the transaction id
     *
     * @return the response data
     * @throws SECSServiceException if the authentication fails
     */
    public SECSData sakeAuthenticate(final byte[] sakeHello, final String deviceId, final String transactionID,
        final byte[] transactionIDSign) throws SECSServiceException;

    /**
     * Create a SECSServiceException from an exception.
     *
     * @param exception the exception
     *
     * @return the created exception
     */
    public SECSServiceException handleException(final Exception exception);

}
