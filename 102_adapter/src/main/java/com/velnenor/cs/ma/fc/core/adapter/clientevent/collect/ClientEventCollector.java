package com.velnenor.cs.ma.fc.core.adapter.clientevent.collect;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.ClientEvent;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Collects client events until they are delivered, must be started before any events are collected.
 */
public class ClientEventCollector implements EventHandler {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final List<ClientEvent> aEventList = new LinkedList<>();

    /**
     * Must be called when starting the bundle to start collecting events.
     */
    public void start() {
        // Registers this collector for the topic with the OSGi event admin; events sent before
        // this call are not received.
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        Dictionary<String, Object> dict = new Hashtable<>();
        dict.put(EventConstants.EVENT_TOPIC, "ClientEventTopic");
        context.registerService(EventHandler.class.getName(), this, dict);
        aLogger.debug("Started listening for events on topic: " + "ClientEventTopic");
    }

    /**
     * Gets all collected events.
     *
     * @return A list of events.
     */
    public List<ClientEvent> getAll() {
        // Copies under the lock so the caller can iterate or upload without holding it while new
        // events keep arriving.
        List<ClientEvent> copyList = new LinkedList<>();
        synchronized (this) {
            copyList.addAll(aEventList);
        }
        return copyList;
    }

    /**
     * Removes all events in a list.
     *
     * @param eventList
     *            The events to remove.
     */
    public synchronized void removeAll(final Collection<ClientEvent> eventList) {
        // Removes only the events that were uploaded, so events added during an upload stay queued
        // for the next attempt.
        aEventList.removeAll(eventList);
    }

    /**
     * Return whether event list is empty.
     *
     * @return True if empty.
     */
    public synchronized boolean isEmpty() {
        return aEventList.isEmpty();
    }

    /**
     * Logs the error codes and their occurrence via client events.
     *
     * @param errorCodes
     *            The errors codes with their occurrence.
     */
    public void logErrorCodes(final Map<String, Integer> errorCodes) {
        // All counts in one call share a single timestamp. A null count in the map throws
        // NullPointerException.
        long timestamp = System.currentTimeMillis();
        for (String errorCode : errorCodes.keySet()) {
            Integer countInt = errorCodes.get(errorCode);
            add(new ClientEvent("errorCodeCount", errorCode,
                    countInt.toString(), timestamp));
        }
    }

    @Override
    public void handleEvent(final Event event) {
        ClientEvent clientEvent = toClientEvent(event);
        if (clientEvent != null) {
            add(clientEvent);
        } else {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_000, "Received incorrect event: " + event);
        }
    }

    /**
     * Converts an event to a client event.
     *
     * @param event
     *            The event to convert.
     * @return the converted event or null if it is not valid.
     */
    static ClientEvent toClientEvent(final Event event) {
        // Only events on this topic are converted. TYPE, NAME and TIMESTAMP are required and
        // DETAILS is optional; a missing required value yields null, and a property of the wrong
        // type throws ClassCastException.
        if ("ClientEventTopic".equals(event.getTopic())) {
            String type = (String) event.getProperty("TYPE");
            String name = (String) event.getProperty("NAME");
            Object details = event.getProperty("DETAILS");
            String detailsStr = null;
            if (details != null) {
                // Any details object is turned into text, so non-string details are accepted.
                detailsStr = String.valueOf(details);
            }
            Long timestamp =
                    (Long) event.getProperty("TIMESTAMP");
            if (type != null && name != null && timestamp != null) {
                return new ClientEvent(type, name, detailsStr, timestamp);
            }
        }
        return null;
    }

    /**
     * Adds a client event.
     *
     * @param clientEvent
     *            The client event to add.
     */
    void add(final ClientEvent clientEvent) {
        // Logging happens outside the lock to keep the critical section short.
        synchronized (this) {
            aEventList.add(clientEvent);
        }
        aLogger.debug("Adding event: " + clientEvent);
    }

    /**
     * Adds client events from a collection of client events.
     *
     * @param collection
     *            of client events to add.
     */
    public synchronized void addAll(final Collection<ClientEvent> collection) {
        aEventList.addAll(collection);
    }

    @Override
    public String toString() {
        // Reads the list without the lock, so this may run while another thread is changing it.
        return "Client events: " + aEventList.toString();
    }

}
