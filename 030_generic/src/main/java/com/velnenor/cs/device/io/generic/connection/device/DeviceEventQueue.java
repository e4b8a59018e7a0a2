package com.velnenor.cs.device.io.generic.connection.device;

import com.velnenor.cs.osdeviceservice.api.DeviceEventAnalyzer;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * This class is a wrapper class that keeps track of the the events that are received from
 * the DeviceService API.
 * <br>
 * Events are handed to the analyzer one at a time, in the order they were added.
 */
public class DeviceEventQueue {

    private final DeviceEventAnalyzer aAnalyzer;
    private final LinkedBlockingDeque<DeviceNodeEvent> aEventDequeue;
    private boolean aRun;
    private Thread aDequeueThread;

    public DeviceEventQueue(DeviceEventAnalyzer pAnalyzer) {
        aAnalyzer = pAnalyzer;
        aEventDequeue = new LinkedBlockingDeque<DeviceNodeEvent>();
    }

    public synchronized void addLast(DeviceNodeEvent pEvent) {
        aEventDequeue.addLast(pEvent);
    }

    synchronized public void start() {
        aRun = true;
        aDequeueThread = new Thread(() -> {
            try {
                // The loop checks the flag only between events, so stop() ends a blocked
                // takeFirst() through the interrupt rather than the flag.
                while (aRun) {
                    DeviceNodeEvent vEvent = null;
                    vEvent = aEventDequeue.takeFirst();
                    // Each event is analyzed on this single thread, so a slow analyze() delays
                    // every later event.
                    aAnalyzer.analyze(vEvent);
                }
            } catch (InterruptedException e) {
                // Interrupted by stop(), the thread ends here.
            }
        }, "DequeueEventThread");
        // Above normal priority (5), so queued events are drained ahead of ordinary threads.
        aDequeueThread.setPriority(7);
        aDequeueThread.start();
    }

    /**
     * Does nothing before start(); events still queued are kept until clear().
     */
    synchronized public void stop() {
        if (aDequeueThread != null) {
            aRun = false;
            aDequeueThread.interrupt();
        }
    }

    synchronized public void clear() {
        aEventDequeue.clear();
    }
}
