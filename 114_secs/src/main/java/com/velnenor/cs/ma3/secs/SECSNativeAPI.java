package com.velnenor.cs.ma3.secs;

import java.io.IOException;

/**
 *
 * An interface for the native calls to the SECS libraries.
 * <p>
 */
public interface SECSNativeAPI {

    /**
     * Check the SECS server and return the ID of the current authentication certificate.
     *
     * @param refreshCache true to refresh the cache
     * @param handle the native handle
     *
     * @return an ID for the Certificate
     *
     * @throws SECSSignatureException
     */
    public String checkServer(final boolean refreshCache, final int handle) throws SECSSignatureException;

    /**
     * Get the step one data of a SAKE transaction.
     *
     * @param authenticationCertificate the key name
     * @param options the IMEI
     * @param handleId the native handle
     * @param longNonce the id of the SECS transaction
     * @param data the signature of the transaction id
     *
     * @return the step one data
     */
    public SECSData getStepOneData(final String authenticationCertificate, final String options, final int handleId,
        final String longNonce, final byte[] data);

    /**
     * Execute step three of a SAKE transaction.
     *
     * @param authenticationCertificate the challenge
     * @param handle the native handle
     * @param longNonce the id of the SECS transaction
     * @param stepOneData the signature of the transaction id
     *
     * @return the response data
     */
    public SECSData executeStepThree(final byte[] authenticationCertificate, final int handle, final String longNonce,
        final byte[] stepOneData);

    /**
     * Create a native handle.
     *
     * @param url the URL of the SECS server
     * @param rootStr the root string
     *
     * @return the handle
     */
    public int getHandle(final String url, final String rootStr);

    /**
     * Destroy a native handle.
     *
     * @param handle the handle
     */
    public void releaseHandle(final int handle);

    /**
     * Get an S1 SIM lock signature.
     *
     * @param unsignedSECSDataList the units to sign
     * @param sso the device id
     * @param confForceOnline the native handle
     * @param sso2 the id of the SECS transaction
     * @param nmp the signature of the transaction id
     *
     * @return the signed units
     */
    public SECSUnitData[] s1SimlockSignature(final SECSUnitData[] unsignedSECSDataList, final String sso,
        final int confForceOnline, final String sso2, final byte[] nmp);

    /**
     * Perform SAKE authentication.
     *
     * @param authenticationCertificate the SAKE hello
     * @param handle the native handle
     * @param longNonce the id of the SECS transaction
     * @param stepOneData the signature of the transaction id
     *
     * @return the response data
     */
    public SECSData sakeAuthenticate(final byte[] authenticationCertificate, final int handle, final String longNonce,
        final byte[] stepOneData);

    /**
     * Set the proxy of a native handle.
     *
     * @param proxyStr the proxy as "host:port", or "NONE"
     * @param handle the native handle
     */
    public void setProxy(final String proxyStr, final int handle);

    /**
     * Get a SIM lock signature.
     *
     * @param unsignedSECSDataList the source units
     * @param modifiedUnsignedSECSDataList the destination meta units
     * @param unsignedFileInfo the IMEI
     * @param options the sequence id
     * @param confForceOnline the maximum unit size
     * @param confDenyOffline the native handle
     * @param unsignedAppInfo the id of the SECS transaction
     * @param nmp the signature of the transaction id
     *
     * @return the signed data
     */
    public SECSData simlockSignature(final SECSUnitData[] unsignedSECSDataList,
        final SECSUnitData[] modifiedUnsignedSECSDataList, final String unsignedFileInfo, final int options,
        final int confForceOnline, final int confDenyOffline, final String unsignedAppInfo, final byte[] nmp);

    /**
     * Check if an activation dongle is available.
     *
     * @param returnBooleanCheck true to get the result as a boolean
     *
     * @return true if a dongle is available
     *
     * @throws IOException in case of an IO error
     */
    public boolean isDongleAvailable(final boolean returnBooleanCheck) throws IOException;

    /**
     * Set the PIN of the dongle.
     *
     * @param oldPin the token label
     * @param newPin the PIN
     *
     * @return true if the PIN was set
     *
     * @throws IOException in case of an IO error
     */
    public boolean setDonglePin(final String oldPin, final String newPin) throws IOException;

    /**
     * Get signed remote lock data.
     *
     * @param authCertId the lock state
     * @param lockingKeycode the device id
     * @param longNonce the data to sign
     * @param handle the native handle
     * @param ssod the id of the SECS transaction
     * @param dp the signature of the transaction id
     *
     * @return the signed data
     */
    public SECSData getSignedRemoteLock(final int authCertId, final String lockingKeycode, final byte[] longNonce,
        final int handle, final String ssod, final byte[] dp);

    /**
     * Return the URL of the SECS server.
     *
     * @return the URL of the SECS server
     */
    public String getSECSServerURL();

}
