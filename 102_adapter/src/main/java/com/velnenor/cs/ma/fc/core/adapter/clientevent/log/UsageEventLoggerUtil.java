package com.velnenor.cs.ma.fc.core.adapter.clientevent.log;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Posts an OSGi {@link Event} on 'ClientEventTopic' containing usage information.<br>
 * The event includes:<br>
 * - attribute/key 'TYPE' with value 'usage'<br>
 * - attribute/key 'NAME' with the specified value<br>
 * - attribute/key 'DETAILS' with any details specified<br>
 * - attribute/key 'TIMESTAMP' with the current time in milliseconds<br>
 */
public class UsageEventLoggerUtil implements UsageEventLogger {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ServiceTracker aEventAdminTracker;

    /**
     * @param bundleId
     *            the ID of the bundle to get the bundle context from.
     */
    public UsageEventLoggerUtil(final String bundleId) {
        // The tracker is bound to the bundle's context and filters on the EventAdmin class name.
        // An unknown bundle ID, or a bundle that has no context yet, fails here before any tracker
        // exists.
        this(new ServiceTracker(Platform.getBundle(bundleId).getBundleContext(), EventAdmin.class.getName(), null));
    }

    UsageEventLoggerUtil(final ServiceTracker tracker) {
        this.aEventAdminTracker = tracker;
        // The tracker is opened at construction so getService() can find an EventAdmin from the
        // first logUsage call. Nothing in this class closes it.
        this.aEventAdminTracker.open();
    }

    @Override
    public void logUsage(String eventName) {
        logUsage(eventName, null);
    }

    @Override
    public void logUsage(String eventName, Object details) {
        Map<String, Object> eventPropertiesMap = new HashMap<String, Object>();
        eventPropertiesMap.put("TYPE", "usage");
        eventPropertiesMap.put("NAME", eventName);
        // A null value is stored as well, so 'DETAILS' is always present in the map, even when
        // logUsage(name) is used.
        eventPropertiesMap.put("DETAILS", details);
        eventPropertiesMap.put("TIMESTAMP", System.currentTimeMillis());
        Event usageEvent = new Event("ClientEventTopic", eventPropertiesMap);
        postUsageEvent(usageEvent);
    }

    void postUsageEvent(Event event) {
        // The service is looked up again on every post, so an EventAdmin that arrives or leaves
        // later is picked up. When none is available the event is dropped and only an error is
        // logged.
        EventAdmin eventAdmin = (EventAdmin) aEventAdminTracker.getService();
        if (eventAdmin != null) {
            // postEvent delivers asynchronously, so this call does not wait for handlers.
            eventAdmin.postEvent(event);
        } else {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_009, "Failed to post usage event, no EventAdminService available.");
        }
    }
}
