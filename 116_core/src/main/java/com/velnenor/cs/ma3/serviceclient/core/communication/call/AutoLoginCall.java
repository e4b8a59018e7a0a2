/*
 * Builds an auto-login request from a user name. When the server answers with an
 * AutoLoginResponse, it records the returned user name, password bytes, key and result code in the
 * call's fields. getRequest sends whatever aUserName holds at that moment.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.AutoLoginRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.AutoLoginResponse;
import com.sonyericsson.cs.ma3.common.security.ByteArrayKey;

/**
 * Represents a call for Transparent Authentication.
 */
public class AutoLoginCall extends ServerCall_ServiceClient {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private String aUserName;
    private byte[] aPassword;
    private ByteArrayKey aKey;
    private int aResult;

    /**
     * Instantiates a new AutoLoginCall.
     *
     * @param aUserName
     *            the user name
     */
    public AutoLoginCall(String aUserName) {
        this.aUserName = aUserName;
    }

    @Override
    public ClientRequest getRequest() {
        return new AutoLoginRequest(aUserName);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof AutoLoginResponse) {
            aLogger.debug("Received AutoLoginResponse from server.");
            AutoLoginResponse aResponse = (AutoLoginResponse)response;
            // Overwrites the constructor's user name with the server's, so a later getRequest
            // would send the returned name.
            aUserName = aResponse.getUserName();
            aPassword = aResponse.getPassword();
            aKey = aResponse.getKey();
            aResult = aResponse.getResult();
            return null;
        }

        // Any other response type is passed to handleWrongResponse, and its result is returned
        // unchanged.
        return handleWrongResponse(response);
    }
}
