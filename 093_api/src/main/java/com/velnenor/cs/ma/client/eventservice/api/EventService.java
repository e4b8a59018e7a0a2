package com.velnenor.cs.ma.client.eventservice.api;

/**
 * This service lets users post events and register and unregister listeners for certain event
 * types.
 */
public interface EventService {

    /**
     * Add a new EventListener for the specified event type.
     *
     * @param aListener The EventListener object to add
     * @param aEventClass The class of events that interests the EventListener.
     */
    void addEventListener(final EventListener aListener, final Class<? extends Event> aEventClass);

    /**
     * Remove an EventListener from this EventService.
     * @param aListener
     *            The EventListener that should be removed
     */
    void removeEventListener(final EventListener aListener);

    /**
     * Send the specified event to all listeners.
     *
     * @param aEvent The event to send to listeners.
     */
    void postEvent(final Event aEvent);
}
