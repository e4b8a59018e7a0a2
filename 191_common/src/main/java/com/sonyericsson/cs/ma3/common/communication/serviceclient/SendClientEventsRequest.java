package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.ClientEvent;

import java.util.List;

/**
 * Sends client events to the server. The events belong either to a server session (sent to the
 * service client servlet) or to an NG session (sent to the feedback queue).
 */
public class SendClientEventsRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The server session id, -1 when the events belong to an NG session. */
    private final long aServerSessionId;

    /** The NG session id, <code>null</code> when the events belong to a server session. */
    private final String aNGSessionId;

    /** The events. */
    private final List<ClientEvent> aEvents;

    /**
     * Creates a request for the events of a server session.
     *
     * @param pServerSessionId the server session id
     * @param pEvents the events
     */
    public SendClientEventsRequest(long pServerSessionId, List<ClientEvent> pEvents) {
        aServerSessionId = pServerSessionId;
        aNGSessionId = null;
        aEvents = pEvents;
    }

    /**
     * Creates a request for the events of an NG session.
     *
     * @param pNGSessionId the NG session id
     * @param pEvents the events
     */
    public SendClientEventsRequest(String pNGSessionId, List<ClientEvent> pEvents) {
        aServerSessionId = -1;
        aNGSessionId = pNGSessionId;
        aEvents = pEvents;
    }

    /**
     * Gets the server session id.
     *
     * @return the server session id, -1 when the events belong to an NG session
     */
    public long getServerSessionId() {
        return aServerSessionId;
    }

    /**
     * Gets the NG session id.
     *
     * @return the NG session id, <code>null</code> when the events belong to a server session
     */
    public String getNGSessionId() {
        return aNGSessionId;
    }

    /**
     * Gets the events.
     *
     * @return the events
     */
    public List<ClientEvent> getEvents() {
        return aEvents;
    }
}
