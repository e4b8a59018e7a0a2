package com.velnenor.cs.ma.client.eventservice.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * This class can be used to listen for events.
 */
public abstract class EventListener
{

    private final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The internal event queue.
     */
    private final BlockingQueue<Event> aQueue;

    /**
     * The internal thread.
     */
    private Thread aThread;

    /**
     * The log prefix used for logging.
     */
    private final String aLogPrefix;

    /**
     * Constructs a new {@link EventListener} with a queue size of 10.
     */
    public EventListener()
    {
        // Ten queued events at most; offers beyond that are dropped and logged as a warning, not
        // blocked.
        this(10);
    }

    /**
     * Constructs a new {@link EventListener} with a queue of a specific size.
     * 
     * @param pQueueCapacity
     *            The maximum number of event stored in the internal queue
     *            before further events are rejected.
     */
    public EventListener(final int pQueueCapacity)
    {
        aLogPrefix = "EventListener " + getClass().getName();
        // LinkedBlockingDeque rejects a capacity below one with IllegalArgumentException, so
        // pQueueCapacity must be positive.
        aQueue = new LinkedBlockingDeque<>(pQueueCapacity);
    }

    /**
     * Adds an event to the internal queue.
     * 
     * @param event
     *            The event to add.
     */
    public final void addEventToQueue(final Event event)
    {
        // offer never blocks the caller; when the queue is full the event is discarded and only a
        // warning records the loss.
        if (aQueue.offer(event)) {
            aLogger.trace(aLogPrefix + " placed " + event.getClass().getSimpleName() + " on queue ");
        } else {
            aLogger.warn(aLogPrefix + " rejected to place " + event.getClass().getSimpleName() + " on queue ");
        }
    }

    /**
     * Starts the listener.
     */
    public final void startListener()
    {
        // Restarting interrupts any running worker first; the old thread may still finish its
        // current handleEvent while the new one starts.
        if (aThread != null && aThread.isAlive()) {
            aThread.interrupt();
        }
        aThread = new Thread(createRunner());
        // Daemon thread, so a listener that is never stopped does not keep the JVM alive.
        aThread.setDaemon(true);
        aThread.start();
    }

    /**
     * Stops the listener.
     */
    public final void stopListener()
    {
        if (aThread != null && aThread.isAlive()) {
            aThread.interrupt();
        }
    }

    public abstract void handleEvent(Event event);

    private Runnable createRunner()
    {
        return () -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Event vEvent = aQueue.take();
                    aLogger.trace(aLogPrefix + " will handle event " + vEvent.getClass().getSimpleName());
                    // An unchecked exception thrown here is logged and the worker goes on with the
                    // next queued event.
                    handleEvent(vEvent);
                } catch (InterruptedException e) {
                    aLogger.debug(aLogPrefix + " was interrupted");
                    // Restores the interrupt flag cleared by take, so the loop condition sees it
                    // and the thread exits.
                    Thread.currentThread().interrupt();
                } catch (RuntimeException e) {
                    aLogger.warn(aLogPrefix + " failed to handle event: " + e);
                }
            }
            aLogger.debug(aLogPrefix + " is shutting down");
        };
    }

}
