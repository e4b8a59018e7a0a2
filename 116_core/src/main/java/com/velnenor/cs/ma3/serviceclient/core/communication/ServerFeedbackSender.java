/*
 * Sends a feedback call to the server with the current session's authentication and returns the
 * response. Busy and communication exceptions go back to the caller.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;

/**
 * A server implementation of the feedback sender.
 */
class ServerFeedbackSender implements FeedbackSender {

    @Override
    public ServerResponse sendFeedback(ServerCall_ServiceClient feedback) throws ServerBusyException,
            Ma3ServerException {
        // Never returns null; a missing response throws Ma3ServerException instead.
        return ServletCommunicator.sendWithAuthentication(feedback);
    }
}
