package com.velnenor.cs.ma3.client.emma.events;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.EventHandler;

/**
 * The EmmaEventBroker makes it possible to send events and subscribe to events.
 */
public class EmmaEventBroker
{
    /**
     * Stays null when the no-argument constructor is used, and then every send, post and subscribe
     * does nothing.
     */
    private IEventBroker eventBroker = null;

    public EmmaEventBroker(IEventBroker broker)
    {
        eventBroker = broker;
    }

    /**
     * Builds a broker with no event broker, so events are dropped without notice.
     */
    public EmmaEventBroker()
    {
    }

    public void subscribe(String topic, EventHandler eventHandler)
    {
        if (eventBroker != null)
        {
            eventBroker.subscribe(topic, eventHandler);
        }
    }

    public void postEvent(String topic, Object data)
    {
        if (eventBroker != null)
        {
            // Post does not wait for event to be processed
            eventBroker.post(topic, data);
        }
    }

    public void sendEvent(String topic, Object data)
    {
        if (eventBroker != null)
        {
            // send waits for event to be processed
            eventBroker.send(topic, data);
        }
    }

    /**
     * Set the status line message.
     *
     * @param text
     *            message text.
     */
    public void setStatusText(String text)
    {
        postEvent(EmmaEventTopics.TOPIC_STATUS_TEXT, text);
    }

    /**
     * Notify subscribers that the emma preferences have been changed.
     */
    public void notifyPreferencesChanged()
    {
        // The payload is an empty string because subscribers only react to the topic itself.
        postEvent(EmmaEventTopics.TOPIC_PREFERENCES_CHANGED, "");
    }

    public void notifyConnectionStateChange()
    {
        // Sent synchronously, so subscribers have handled the change before this returns.
        sendEvent(EmmaEventTopics.TOPIC_CONNECTION_STATE_CHANGED, "");
    }

    public void notifyEnablementUpdate()
    {
        // Standard e4 renderer topic; the "ALL" payload asks for an enablement update of all UI
        // elements.
        sendEvent("org/eclipse/e4/ui/renderer/requestEnablementUpdate", "ALL");
    }

    /**
     * Notify that we have changed help content.
     *
     * @param help_id
     *            help id
     */
    public void notifyHelpChange(String help_id)
    {
        sendEvent(EmmaEventTopics.TOPIC_HELP_CHANGE, help_id);
    }
}
