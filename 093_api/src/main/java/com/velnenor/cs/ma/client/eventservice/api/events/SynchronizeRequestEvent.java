package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * The {@link SynchronizeRequestEvent} is sent when there is an immediate need
 * for the client to synchronize with the server.
 * 
 *
 */
public class SynchronizeRequestEvent extends AbstractEvent {
    
}
