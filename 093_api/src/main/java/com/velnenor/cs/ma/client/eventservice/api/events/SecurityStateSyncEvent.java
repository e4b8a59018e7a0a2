package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * The {@link SecurityStateSyncEvent} is sent to trigger a security state
 * synchronization.
 */
public class SecurityStateSyncEvent extends AbstractEvent {
    
}
