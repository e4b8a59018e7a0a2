package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Event describing that the client has to re-authenticate to stay connected to the server.
 */
public class AuthenticationEvent extends AbstractEvent {
}
