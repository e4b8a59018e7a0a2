package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Events of this type indicate to components that a ping towards the server is required in
 * order to determine the online/offline status.
 */
public class OnlineCheckEvent extends AbstractEvent
{

}
