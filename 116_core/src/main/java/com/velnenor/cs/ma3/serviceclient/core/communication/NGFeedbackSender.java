package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

/**
 * Special sender for handling the special case where we're dealing with NG diagnostic call.
 */
public abstract class NGFeedbackSender implements FeedbackSender {

    /**
     * {@inheritDoc}
     *
     * <br />
     * Instead of sending the call to the ServiceClient, it sends the feedback to the
     * feedback queue
     */
    @Override
    public ServerResponse sendFeedback(ServerCall_ServiceClient aServerCall) throws Ma3ServerException {

        // An IOException while sending comes back as a Ma3ServerException, so no success response
        // is created for a failed send.
        NGFeedbackCommunicator.sendRequest(aServerCall.getRequest());
        // Subclasses choose the response type the original call's caller expects.
        return createSuccessResponse();

    }

    /**
     * Creates the response returned once the feedback has been sent.
     * @return a compatible successfully response
     */
    public abstract ServerResponse createSuccessResponse();
}
