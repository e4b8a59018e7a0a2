/*
 * Publishes itself as the EventService in the OSGi registry and fans posted events out to
 * subscribers. Each subscription pairs a listener with an event class, and posting an event queues
 * it on every listener whose class the event is an instance of. The subscriber set is replaced by
 * a new copy on each change rather than altered in place, so posting can iterate a snapshot while
 * listeners are added or removed.
 */
package cs.ma.client.eventservice;

import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;

import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class EventServiceImpl implements EventService {

    private ServiceRegistration<?> aServiceRegistration;
    /**
     * Copy-on-write set: writers build a modified copy under the lock and swap the reference. One
     * listener can hold several entries, one per distinct filter class.
     */
    private Set<InternalEventListener> aListeners = new HashSet<InternalEventListener>();

    /**
     * Called from BundleActivator to start the service.
     * 
     * @param context
     *            Bundle context
     */
    public void start(final BundleContext context) {
        aServiceRegistration = context.registerService(EventService.class.getName(), this, null);
    }

    /**
     * Called from BundleActivator to stop the service.
     */
    public void stop() {
        if (aServiceRegistration != null) {
            aServiceRegistration.unregister();
            aServiceRegistration = null;
        }
    }

    @Override
    public void addEventListener(final EventListener listener, final Class<? extends Event> eventFilters) {
        InternalEventListener eventListener = new InternalEventListener(listener, eventFilters);

        // Equality covers both listener and filter, so the same pair added twice returns here
        // without calling startListener again. The same listener with another filter class becomes
        // a new entry.
        if (aListeners.contains(eventListener)) {
            return;
        }

        synchronized (this) {
            // Copy the old set and replace it instead of modifying it in place
            Set<InternalEventListener> tmpListeners = new HashSet<InternalEventListener>(aListeners);

            tmpListeners.add(eventListener);

            aListeners = tmpListeners;
            // startListener runs only after a new subscription is stored, while the lock is held.
            listener.startListener();
        }
    }

    @Override
    public void removeEventListener(final EventListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (this) {
            // Copy the old set and replace it instead of modifying it in place
            Set<InternalEventListener> tmpListeners = new HashSet<InternalEventListener>(aListeners);

            // Matching is by listener identity alone, so one call removes every filter entry
            // registered for that listener.
            for (InternalEventListener internalEvent : aListeners) {
                if (internalEvent.isMatch(listener)) {
                    tmpListeners.remove(internalEvent);
                }
            }

            aListeners = tmpListeners;
        }
        
        listener.stopListener();
    }

    @Override
    public void postEvent(final Event event) {
        Set<InternalEventListener> eventListeners;
        synchronized (this) {
            // The snapshot is taken under the lock so that dispatch runs outside it; subscriptions
            // added or removed during dispatch do not affect this pass.
            eventListeners = new HashSet<InternalEventListener>(aListeners);
        }

        for (InternalEventListener eventListener : eventListeners) {
            // For example, a subscription filtered on Event.class receives every event, while one
            // filtered on a subtype receives only instances of that subtype.
            if (eventListener.filter(event)) {
                eventListener.dispatch(event);
            }
        }
    }

}
