package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * This event prompts the GUI to display an interface for validating an email address using a received token.
 */
public class RequestEmailTokenEvent extends AbstractEvent
{

}
