/*
 * Wraps an optional e4 IEventBroker so callers can subscribe and publish without a null check:
 * when no broker was given, each call silently does nothing. Helper methods bind fixed topics to
 * payloads, posting (asynchronous delivery) status and preference events but sending (synchronous
 * delivery) connection, enablement and help events.
 */
package com.velnenor.cs.ma3.client.emma.ui.events;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.osgi.service.event.EventHandler;

public class EmmaEventBroker {
    
    private IEventBroker eventBroker;

    public EmmaEventBroker (IEventBroker broker) {
        eventBroker = broker;
    }

    /**
     * Leaves the broker null, so every method of this instance is a no-op.
     */
    public EmmaEventBroker () {
        
    }

    public void subscribe(String topic, EventHandler eventHandler) {
        if (eventBroker != null ) {
            eventBroker.subscribe(topic, eventHandler);
        }
    }

    public void postEvent(String topic, Object data) {
        if (eventBroker != null ) {
            eventBroker.post(topic, data);
        }
    }
    
    public void sendEvent(String topic, Object data) {
        if (eventBroker != null ) {
            eventBroker.send(topic, data);
        }
    }

    public void setStatusText(StatusEvent event) {
        postEvent(EmmaEventTopics.TOPIC_STATUS_EVENT, event);
    }
    
    public void notifyPreferencesChanged() {
        postEvent(EmmaEventTopics.TOPIC_PREFERENCES_CHANGED, "");
    }
 
    public void notifyConnectionStateChange() {
        sendEvent(EmmaEventTopics.TOPIC_CONNECTION_STATE_CHANGED, "");
    }
 
    /**
     * Asks the workbench to re-evaluate enablement of all elements, using ALL_ELEMENT_ID as the
     * payload.
     */
    public void notifyEnablementUpdate() {
        sendEvent(UIEvents.REQUEST_ENABLEMENT_UPDATE_TOPIC, UIEvents.ALL_ELEMENT_ID);
    }

    public void notifyHelpChange(String help_id) {
        sendEvent(EmmaEventTopics.TOPIC_HELP_CHANGE, help_id);
    }

}
