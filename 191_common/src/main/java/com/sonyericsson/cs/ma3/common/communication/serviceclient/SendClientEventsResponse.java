package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link SendClientEventsRequest}: the server accepted the events.
 */
public class SendClientEventsResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the response.
     */
    public SendClientEventsResponse() {
        // Nothing to do
    }
}
