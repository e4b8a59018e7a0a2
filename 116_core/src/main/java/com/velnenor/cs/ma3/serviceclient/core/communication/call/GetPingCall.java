/*
 * Sends a ping carrying a zero-length payload and treats any PingResponse as success by returning
 * null. It extends ServerCall directly rather than ServerCall_ServiceClient.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.PingRequest;
import com.sonyericsson.cs.ma3.common.communication.common.PingResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;

/**
 * Instantiate the Ping call used in Service Client.
 */
public class GetPingCall extends ServerCall {

    /**
     * Instantiates a new get ping call.
     */
    public GetPingCall() {
    }

    @Override
    public ClientRequest getRequest() {
        return new PingRequest(new byte[0]);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof PingResponse) {
            return null;
        }

        // Any other response type goes to handleWrongResponse, and its result is returned.
        return handleWrongResponse(response);
    }
}
