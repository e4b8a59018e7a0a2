package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Represents an event of testing a connection to a server.
 */
public class CheckServerConnectionEvent extends AbstractEvent {
}
