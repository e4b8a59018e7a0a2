package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;

/**
 * Provides the ability to send feedback to the feedback system.
 */
public interface FeedbackSender {

    /**
     * Sends the actual feedback.
     *
     * @param aServerCall
     *            The call to send.
     *
     * @return The diagnostic response.
     *
     * @throws ServerBusyException
     *             If the ServiceClient responds with a busy status code
     * @throws Ma3ServerException
     *             If some other issue occurs
     */
    ServerResponse sendFeedback(ServerCall_ServiceClient aServerCall) throws ServerBusyException,
            Ma3ServerException;
}
