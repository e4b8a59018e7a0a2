/*
 * Sends server calls as one authenticated batch and turns the first non-null response-handling
 * result into an Ma3ServerException with code 1.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

/**
 * A class for sending server calls and throwing exceptions in case of invalid server responses.
 *
 */
public class StrictServletCallHandler implements ServletCallHandlerInterface {

    @Override
    public String handleCall(ServerCall_ServiceClient call) throws Ma3ServerException {
        handleCalls(new ServerCall_ServiceClient[] { call });
        // Success always yields null; failure shows up only as the exception thrown from
        // handleCalls.
        return null;
    }

    @Override
    public String[] handleCalls(ServerCall_ServiceClient[] calls) throws Ma3ServerException {
        final ServerResponse[] responses = ServletCommunicator.sendWithAuthentication(calls);
        for (int i = 0; i < calls.length; i++) {
            // Responses are paired with calls by index, and calls after the first failure are not
            // handled.
            String handlingResult = calls[i].handleResponse(responses[i]);
            if (handlingResult != null) {
                throw new Ma3ServerException(handlingResult, 1);
            }
        }
        return new String[0];
    }

}
