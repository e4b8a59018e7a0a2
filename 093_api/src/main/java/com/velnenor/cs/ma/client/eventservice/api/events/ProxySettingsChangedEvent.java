package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Sent if the proxy settings are changed.
 * 
 */
public class ProxySettingsChangedEvent extends AbstractEvent {
    
}
