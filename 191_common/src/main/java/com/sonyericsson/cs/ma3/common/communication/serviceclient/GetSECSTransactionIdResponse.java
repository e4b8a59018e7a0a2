package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link GetSECSTransactionIdRequest}.
 */
public class GetSECSTransactionIdResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The transaction id. */
    private final String aTransactionId;

    /** The signature of the transaction id. */
    private final byte[] aTransactionIdSign;

    /** Whether the authorization of the activation dongle failed. */
    private final boolean aAuthorizationFailed;

    /**
     * Creates the response.
     *
     * @param pTransactionId the transaction id
     * @param pTransactionIdSign the signature of the transaction id
     * @param pAuthorizationFailed whether the authorization of the activation dongle failed
     */
    public GetSECSTransactionIdResponse(String pTransactionId, byte[] pTransactionIdSign, boolean pAuthorizationFailed) {
        aTransactionId = pTransactionId;
        aTransactionIdSign = pTransactionIdSign;
        aAuthorizationFailed = pAuthorizationFailed;
    }

    /**
     * Gets the transaction id.
     *
     * @return the transaction id
     */
    public String getTransactionId() {
        return aTransactionId;
    }

    /**
     * Gets the signature of the transaction id.
     *
     * @return the signature of the transaction id
     */
    public byte[] getTransactionIdSign() {
        return aTransactionIdSign;
    }

    /**
     * Gets whether the authorization of the activation dongle failed.
     *
     * @return whether the authorization of the activation dongle failed
     */
    public boolean getAuthorizationFailed() {
        return aAuthorizationFailed;
    }
}
