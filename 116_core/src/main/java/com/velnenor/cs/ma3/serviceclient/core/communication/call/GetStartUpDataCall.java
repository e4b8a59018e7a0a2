/*
 * Fetches start-up data, namely the file security options and file types, with a parameterless
 * request. handleResponse copies both arrays from a GetStartUpDataResponse into fields that the
 * two getters return. The getters therefore give null until such a response has been handled.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetStartUpDataRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetStartUpDataResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSecurityOption;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileType;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;

/**
 * Instantiate the GetStartUpData call used in Service Client.
 */
public class GetStartUpDataCall extends ServerCall {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private DataFileSecurityOption[] aFileSecurityOptions;
    private DataFileType[] aFileTypes;

    /**
     * Gets the file security options.
     *
     * @return the file security options
     */
    public DataFileSecurityOption[] getFileSecurityOptions() {
        // Returns the stored array itself, not a copy.
        return aFileSecurityOptions;
    }

    /**
     * Gets the file types.
     *
     * @return the file types
     */
    public DataFileType[] getFileTypes() {
        return aFileTypes;
    }

    @Override
    public ClientRequest getRequest() {
        return new GetStartUpDataRequest();
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof GetStartUpDataResponse) {
            final GetStartUpDataResponse sureq = (GetStartUpDataResponse)response;
            aLogger.debug("Received GetStartUpDataResponse from server.");
            // Both fields are taken from the same response, so after a successful handling they
            // describe one server reply.
            aFileSecurityOptions = sureq.getFileSecurityOptions();
            aFileTypes = sureq.getFileTypes();
            return null;
        }

        // Responses of any other type leave both arrays unchanged and are passed to
        // handleWrongResponse.
        return handleWrongResponse(response);
    }
}
