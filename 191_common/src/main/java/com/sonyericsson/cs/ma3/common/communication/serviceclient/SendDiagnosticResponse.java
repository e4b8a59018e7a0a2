package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link SendDiagnosticRequest}.
 */
public class SendDiagnosticResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The status: 0 ok, 1 failed, 2 tampered. */
    private final int aStatus;

    /**
     * Creates the response.
     *
     * @param pStatus the status: 0 ok, 1 failed, 2 tampered
     */
    public SendDiagnosticResponse(int pStatus) {
        aStatus = pStatus;
    }

    /**
     * Gets the status: 0 ok, 1 failed, 2 tampered.
     *
     * @return the status: 0 ok, 1 failed, 2 tampered
     */
    public int getStatus() {
        return aStatus;
    }
}
