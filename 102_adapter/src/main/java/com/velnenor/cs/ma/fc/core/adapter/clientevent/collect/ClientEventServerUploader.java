package com.velnenor.cs.ma.fc.core.adapter.clientevent.collect;

import com.sonyericsson.cs.ma3.common.communication.common.ErrorResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendClientEventsRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.SendClientEventsResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.ClientEvent;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;

import java.util.List;

/**
 * The upload logic when feedback is disabled, and uses the status codes of the server response.
 */
class ClientEventServerUploader extends ClientEventUploader {

    private final long aServerSessionId;

    /**
     * Creates a new uploader used when the network has feedback disabled.
     *
     * @param serverSessionId
     *            The current server session id.
     * @param collector
     *            The event collector.
     */
    ClientEventServerUploader(final long serverSessionId, final ClientEventCollector collector) {
        super(collector);
        aServerSessionId = serverSessionId;
    }

    @Override
    void uploadEventsImpl(final List<ClientEvent> events) throws Ma3ServerException {
        aLogger.debug("Sending client events to server synchronously.");
        // Events are sent under the numeric server session id, which may be -1 when the factory
        // found none.
        SendClientEventsRequest request = new SendClientEventsRequest(aServerSessionId, events);
        ServerResponse sendResponse =
                ServletCommunicator.sendWithAuthentication(request);
        // Success is shown only by a SendClientEventsResponse. An ErrorResponse becomes an
        // exception carrying its message and code, and any other response is neither logged nor
        // thrown, so it counts as success.
        if (sendResponse instanceof SendClientEventsResponse) {
            aLogger.debug("The server accepted the client evetns.");
        } else if (sendResponse instanceof ErrorResponse) {
            ErrorResponse errorResponse = (ErrorResponse) sendResponse;
            throw new Ma3ServerException("The server didn't accept the client events: "
                    + errorResponse.getMessage(), errorResponse.getErrorCode());
        }
    }
}
