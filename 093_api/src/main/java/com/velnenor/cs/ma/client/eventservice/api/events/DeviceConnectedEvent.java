/*
 * Declares an empty abstract event type, so only its subclasses can be instantiated.
 */
package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public abstract class DeviceConnectedEvent extends AbstractEvent {

}
