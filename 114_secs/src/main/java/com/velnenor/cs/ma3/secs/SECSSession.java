package com.velnenor.cs.ma3.secs;

/**
 * An interface for accessing a SECS session implementation.
 */
public interface SECSSession {
    /**
     * Return an ID for the SECS Certificate used by a SECS session.
     *
     * @return an ID for the Certificate.
     */
    public String getAuthCert();

    /**
     * Get a part 22 random seed.
     *
     * @param signature the signature
     * @param transactionID the id of the SAKE transaction
     * @param data the data
     *
     * @return the random seed
     *
     * @throws SECSServiceException
     */
    public byte[] getPart22RandomSeed(final String signature, final String transactionID, final byte[] data)
        throws SECSServiceException;

    /**
     * Get a part 96 random seed.
     *
     * @param signature the signature
     * @param transactionID the id of the SAKE transaction
     * @param algorithm the algorithm to use
     * @param data the data
     *
     * @return the random seed
     *
     * @throws SECSServiceException
     */
    public byte[] getPart96RandomSeed(final String signature, final String transactionID, final String algorithm, final byte[] data)
        throws SECSServiceException;

    /**
     * Respond to a challenge.
     *
     * @param challenge the challenge
     * @param transactionID the id of the SAKE transaction
     * @param additionalData additional data to be used for challenge.
     *
     * @return the response
     *
     * @throws SECSServiceException
     */
    public byte[] respondToChallenge(final byte[] challenge, final String transactionID, final byte[] additionalData)
        throws SECSServiceException;

    /**
     * Perform SAKE authentication.
     *
     * @param challenge the challenge
     * @param transactionID the id of the SAKE transaction
     * @param additionalData additional data to be used for challenge.
     *
     * @return the response
     *
     * @throws SECSServiceException
     */
    public byte[] sakeAuthenticate(final byte[] challenge, final String transactionID, final byte[] additionalData)
        throws SECSServiceException;

    /**
     * Close the SECS session.
     */
    public void close();

}
