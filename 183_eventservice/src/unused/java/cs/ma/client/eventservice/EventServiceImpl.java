package cs.ma.client.eventservice;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Event service implementation.
 * 
 */
public class EventServiceImpl implements EventService {

    /**
     * Simple logging.
     * 
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Event service registration.
     */
    private ServiceRegistration<?> aServiceRegistration = null;

    /**
     * Event listeners.
     */
    private Set<InternalEventListener> aListeners = new HashSet<InternalEventListener>();

    /**
     * Post event reader thread.
     */
    private EventThread aEventThread = new EventThread();

    public EventServiceImpl() {

    }

    /**
     * Start the service.
     * 
     * @param context
     *            The bundle context.
     */
    public void start(BundleContext context) {
        aServiceRegistration =
                context.registerService(EventService.class.getName(), this, null);
    }

    /**
     * Stop the service.
     * 
     * @param context
     *            The bundle context.
     */
    public void stop(BundleContext context) {
        if (null != aServiceRegistration) {
            aServiceRegistration.unregister();
            aServiceRegistration = null;
        }

        if (null != aEventThread) {
            aEventThread.terminate();
            aEventThread = null;
        }
    }

    /**
     * Register an event listener.
     * 
     * @param listener
     *            Event listener.
     * @param classFilter
     *            Event class filter.
     */
    public void addEventListener(EventListener listener, Class<? extends Event> classFilter) {

        InternalEventListener internalListener =
                new InternalEventListener(listener, classFilter);

        // This check runs outside the lock, so two racing adds of the same pair may both pass it;
        // the set still keeps only one because equality covers listener and filter.
        if (aListeners.contains(internalListener)) {
            return;
        }

        synchronized (this) {
            // Copy-on-write: readers take a snapshot of aListeners, so the set they hold is never
            // mutated; every change builds a new set and swaps the reference under the lock.
            Set<InternalEventListener> listeners =
                    new HashSet<InternalEventListener>(aListeners);
            listeners.add(internalListener);
            aListeners = listeners;
        }
    }

    /**
     * Unregister an event listener for the given event class filter.
     * 
     */
    @Override
    public void removeEventListener(EventListener listener,
            Class<? extends Event> classFilter) {

        InternalEventListener internalListener =
                new InternalEventListener(listener, classFilter);

        synchronized (this) {
            Set<InternalEventListener> listeners =
                    new HashSet<InternalEventListener>(aListeners);
            listeners.remove(internalListener);
            aListeners = listeners;
        }
    }

    /**
     * Unregister an event listener for all event class filters.
     */
    @Override
    public void removeEventListener(EventListener listener) {

        Set<InternalEventListener> listeners = null;

        synchronized (this) {
            listeners = new HashSet<InternalEventListener>(aListeners);

            // Copy, removal and swap run under one lock, so no concurrent add or remove is lost.
            for (InternalEventListener eventListener : aListeners) {
                // Matches by identity, so every filter registered for this listener object is
                // removed.
                if (eventListener.isMatch(listener)) {
                    listeners.remove(eventListener);
                }
            }

            aListeners = listeners;
        }
    }

    /**
     * Fire an event synchronously on the calling thread.
     * 
     * @param event
     *            The event.
     * @see com.velnenor.cs.ma.client.eventservice.api.EventService#addEvent(com.velnenor.cs.ma.client.eventservice.api.Event)
     */
    @Override
    public void addEvent(Event event) {
        // Runs listeners on the caller's thread, so it can interleave with events delivered by the
        // event thread.
        fireEvent(event);
    }

    /**
     * Post an event. Posted events are delivered one after another on the event thread, so
     * multiple posted events are not executed interleaved.
     * 
     * @param event
     *            The event.
     */
    @Override
    public void postEvent(Event event) {
        // Throws IllegalStateException once the event thread has ended, including after stop,
        // where aEventThread is null and this call fails before reaching the thread.
        aEventThread.postEvent(event);
    }

    /**
     * Fire an event to the matching listeners.
     * 
     * @param event
     *            The event to deliver.
     */
    private void fireEvent(Event event) {
        Set<InternalEventListener> listeners = null;

        synchronized (this) {
            // Snapshot under the lock so listeners added or removed during dispatch do not affect
            // this delivery.
            listeners = new HashSet<InternalEventListener>(aListeners);
        }

        for (InternalEventListener listener : listeners) {
            if (listener.filter(event)) {
                try {
                    listener.dispatch(event);
                } catch (Exception e) {
                    aLogger.info("Event dispatching error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Used to wait for post events and execute these subsequently.
     */
    private final class EventThread extends Thread {
        private volatile boolean aRunning = true;
        private final List<Event> aQueue = new ArrayList<Event>();
        private Object aLock = new Object();

        EventThread() {
            super("EventService");
            // Daemon so a thread left blocked in wait does not keep the JVM alive.
            setDaemon(true);
            // The thread runs from construction, before start registers the service.
            start();
        }

        /**
         * Post an event.
         * 
         * @param event
         *            The event to queue.
         */
        void postEvent(final Event event) {
            if (isAlive()) {
                synchronized (aLock) {
                    aQueue.add(event);
                    // A single waiter exists, the event thread, so notify is enough to wake it.
                    aLock.notify();
                }
            } else {
                aLogger.info("Event thread died");
                throw new IllegalStateException("ThreadIsDead");
            }
        }

        @Override
        public void run() {

            while (aRunning) {
                Event event = getNextEvent();

                if (null == event) {
                    // A null return means the wait ended or the thread is stopping; looping
                    // rechecks aRunning and the queue.
                    continue;
                }

                try {
                    fireEvent(event);
                } catch (Exception e) {
                    aLogger.info("Error occurred during event dispatching");
                }
            }
        }

        /**
         * Terminate the event thread.
         */
        void terminate() {
            synchronized (aLock) {
                // Setting the flag under the same lock as the wait means the thread either sees
                // false before waiting or is woken by this notify; queued events still pending are
                // dropped.
                aRunning = false;
                aLock.notify();
            }
        }

        /**
         * Get next event from queue.
         * 
         * @return The next event, or null if none was available.
         */
        private Event getNextEvent() {

            synchronized (aLock) {
                if (aRunning) {
                    // Returns null after waking instead of looping here, so the caller rechecks
                    // aRunning before taking the next event.
                    if (aQueue.isEmpty()) {
                        try {
                            aLock.wait();
                        } catch (InterruptedException e) {
                            aLogger.info("Interrupted wait for event");
                        }
                    } else {
                        // Removing from the head keeps events in posting order.
                        return aQueue.remove(0);
                    }
                }
            }
            return null;
        }
    }

    private class InternalEventListener {
        final EventListener aListener;
        final Class<? extends Event> aFilter;

        /**
         * Constructor.
         * 
         * @param listener
         *            The listener.
         * @param classFilter
         *            Event class filter.
         */
        public InternalEventListener(final EventListener listener,
                final Class<? extends Event> classFilter) {

            aListener = listener;
            aFilter = classFilter;
        }

        /**
         * Test if provided listener and this listener are a match.
         * 
         * @param listener
         *            The listener to match.
         * @return True if match, false otherwise.
         */
        public boolean isMatch(EventListener listener) {
            // Identity comparison, unlike equals, which uses the listener's own equals.
            if (aListener == listener) {
                return true;
            }

            return false;
        }

        /**
         * Filtering of events.
         * 
         * @param event
         *            The event to filter.
         * @return True if OK to deliver. False if not.
         */
        public boolean filter(final Event event) {
            return aFilter.isInstance(event);
        }

        /**
         * Dispatch the event.
         * 
         * @param event
         *            The event to deliver.
         */
        public void dispatch(final Event event) {
            aListener.handleEvent(event);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Includes the outer service so wrappers from different services never compare equal;
            // hashCode must stay consistent with equals.
            result = prime * result + getOuterType().hashCode();
            result =
                    prime * result + ((aFilter == null) ? 0 : aFilter.hashCode());
            result =
                    prime * result
                            + ((aListener == null) ? 0 : aListener.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            InternalEventListener other = (InternalEventListener) obj;
            // Wrappers are equal only when service, filter class and listener are all equal, which
            // lets the set reject duplicate registrations and remove by a fresh wrapper.
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (aFilter == null) {
                if (other.aFilter != null) {
                    return false;
                }
            } else if (!aFilter.equals(other.aFilter)) {
                return false;
            }
            if (aListener == null) {
                if (other.aListener != null) {
                    return false;
                }
            } else if (!aListener.equals(other.aListener)) {
                return false;
            }
            return true;
        }

        private EventServiceImpl getOuterType() {
            return EventServiceImpl.this;
        }
    }
}
