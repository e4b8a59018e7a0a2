/*
 * Sends a diagnostic data file to the server and reduces the reply to one of three status strings,
 * logging each outcome. Unlike calls that return null on success, handleResponse returns a
 * non-null string even when the server accepted the data, so callers must compare the result
 * against SERVER_OK. Replies of any other type go to the inherited wrong-response handling, which
 * logs the reply, records an error code and message, and returns a system error message.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendDiagnosticRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendDiagnosticResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileDiagnostic;

public class SendDiagnosticDataCall extends ServerCall_ServiceClient {
    public static final String SERVER_OK = "OK";
    public static final String SERVER_FAILED = "FAILED";
    public static final String SERVER_TAMPERED = "TAMP";
    private DataFileDiagnostic aDiagFile;
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Constructor
     *
     * @param diagFile DataFileDiagnostic object containing all diagnostic data
     */
    public SendDiagnosticDataCall(DataFileDiagnostic diagFile) {
        aDiagFile = diagFile;
    }

    @Override
    public ClientRequest getRequest() {
        return new SendDiagnosticRequest(aDiagFile);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof SendDiagnosticResponse) {
            SendDiagnosticResponse diagResponse = (SendDiagnosticResponse) response;

            if (diagResponse.getStatus() == 1) {
                aLogger.info("SendDiagnosticResponse: Error");
                return SERVER_FAILED;
            } else if (diagResponse.getStatus() == 2) {
                aLogger.info("SendDiagnosticResponse: Tampered");
                return SERVER_TAMPERED;
            } else {
                aLogger.info("SendDiagnosticResponse: Ok");
                return SERVER_OK;
            }
        } else {
            return handleWrongResponse(response);
        }
    }
}
