package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * An event describing that the user's authorization is invalid.
 */
public class InvalidCredentialsEvent extends AbstractEvent {
}
