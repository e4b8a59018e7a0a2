package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * The base class for all MTP events. This defines the interface from MTP to
 * inform other components about changes or errors.
 * 
 */
public abstract class AbstractMTPEvent extends AbstractEvent {

}
