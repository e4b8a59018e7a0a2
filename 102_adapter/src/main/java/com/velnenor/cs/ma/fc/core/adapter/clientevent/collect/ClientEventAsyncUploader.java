package com.velnenor.cs.ma.fc.core.adapter.clientevent.collect;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendClientEventsRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.ClientEvent;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.NGFeedbackCommunicator;

import java.util.List;

/**
 * The upload logic when feedback is enabled.
 */
class ClientEventAsyncUploader extends ClientEventUploader {
    private final String aNGSessionId;

    /**
     * Creates a new uploader used when feedback is enabled.
     *
     * @param ngSessionId
     *            The current service client session.
     * @param collector
     *            The event collector.
     */
    ClientEventAsyncUploader(final String ngSessionId, final ClientEventCollector collector) {
        super(collector);
        aNGSessionId = ngSessionId;
    }

    @Override
    void uploadEventsImpl(final List<ClientEvent> events) throws Ma3ServerException {
        aLogger.debug("Sending events to server asynchronously.");
        SendClientEventsRequest request = new SendClientEventsRequest(aNGSessionId, events);
        // The request is wrapped in a one-element array because the communicator takes a batch of
        // requests.
        NGFeedbackCommunicator.sendRequest(new ClientRequest[] {request});
    }
}
