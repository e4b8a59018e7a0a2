package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileDiagnostic;

/**
 * Sends a diagnostic (feedback) file to the server.
 */
public class SendDiagnosticRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The diagnostic file. */
    private final DataFileDiagnostic aDiagnosticFile;

    /**
     * Creates the request.
     *
     * @param pDiagnosticFile the diagnostic file
     */
    public SendDiagnosticRequest(DataFileDiagnostic pDiagnosticFile) {
        aDiagnosticFile = pDiagnosticFile;
    }

    /**
     * Gets the diagnostic file.
     *
     * @return the diagnostic file
     */
    public DataFileDiagnostic getDiagnosticFile() {
        return aDiagnosticFile;
    }
}
