package com.velnenor.cs.ma3.client.emma.ui.connectoroverview;

import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateListener;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdatedEvent;
import com.velnenor.cs.ma3.client.emma.ui.model.ProgressModel;

/**
 * This class is responsible for generating notifications for updating and redrawing the
 * progress of a long running operation for which the length of the operation is not known.
 * <p/>
 * One thread steadily increases the progress value, wrapping around at the maximum value.
 * Another thread notifies the listener at most once per redraw interval (500 ms).
 * <p/>
 * The instance of the generator is notified via redrawCompleted() when the redraw of the
 * progress has finished. At this stage, the generator can send further notifications.
 */
public class IndeterminateProgressGenerator {

    /**
     * This time in milliseconds defines with which gap the progress bar will be updated. 500 ms means that the progress
     * bar is updated twice per second.
     */
    static final int REDRAW_INTERVAL = 500;
    /**
     * The counter advances one step every 250 ms, so a full cycle of 35 steps takes about 8.75
     * seconds.
     */
    static final int PROGRESS_CHANGE_INTERVAL = 250;
    static final int PROGRESS_MAX_VALUE = 50;
    /**
     * Lowest value the counter wraps back to: ceil(50 * 5 / 18.5) = ceil(13.51) = 14, so the bar
     * cycles from 14 up to 49.
     */
    static final int PROGRESS_MIN_VALUE = (int) Math.ceil(PROGRESS_MAX_VALUE * (5f / 18.5f));

    //Flag to indicate if an update notification has been sent to the ui thread but the client has not confirmed
    // that it has been "consumed" and redrawn. The client will call redrawCompleted() to indicate this.
    private boolean aHasOutstandingRedraw;
    /**
     * Guards only aHasOutstandingRedraw; the progress value and aLastRedraw are shared between
     * threads without it.
     */
    private Object aUpdateRedrawMutex = new Object();
    private long aLastRedraw;

    private ModelUpdateListener aUpdateListener;
    private ModelUpdatedEvent aUpdateEvent;
    private Thread aNotifyUpdateThread;
    private Thread aProgressCounterThread;
    private ProgressModel aProgress;

    private boolean aIsRunning = false;

    public IndeterminateProgressGenerator(final ModelUpdateListener pListener) {
        aHasOutstandingRedraw = false;
        aUpdateListener = pListener;
        aProgress = new ProgressModel();
        aProgress.setIndeterminate(true);
        aProgress.setAvailable(true);
        aProgress.setCurrent(PROGRESS_MIN_VALUE);
        aProgress.setMax(PROGRESS_MAX_VALUE);
        // The same event object is sent every time, so redrawCompleted() can recognise its own
        // notifications by identity.
        aUpdateEvent = new ModelUpdatedEvent(aProgress, ModelUpdatedEvent.UpdateType.OBJECT_UPDATED, null);
    }

    public ProgressModel getProgress() {
        return aProgress;
    }

    public void start() {
        // Start thread for lazy redrawing of the progress
        aIsRunning = true;
        aNotifyUpdateThread = new Thread(new ProgressUpdateNotifier(), "IndeterminateProgressNotifier");
        // Daemon threads so a generator that is never stopped does not keep the JVM alive.
        aNotifyUpdateThread.setDaemon(true);
        aNotifyUpdateThread.setPriority(Thread.MIN_PRIORITY);
        aNotifyUpdateThread.start();

        // Start thread for increasing the progress counter
        aProgressCounterThread = new Thread(new ProgressCounter(), "IndeterminateProgressCounter");
        aProgressCounterThread.setDaemon(true);
        aProgressCounterThread.setPriority(Thread.MIN_PRIORITY);
        aProgressCounterThread.start();
    }

    public void stop() {
        aIsRunning = false;
        // Both threads are created together in start(), so a non-null notifier means the counter
        // exists too.
        if (aNotifyUpdateThread != null) {
            aNotifyUpdateThread.interrupt();
            // Interrupting wakes both threads from sleep so they see aIsRunning as false and
            // return, letting join() finish promptly.
            aProgressCounterThread.interrupt();
            try {
                aNotifyUpdateThread.join();
                aProgressCounterThread.join();
            } catch (InterruptedException vException) {
                // Do nothing
            }
        }
    }

    /**
     * aLastRedraw is updated for any event, but only a redraw of this generator's own event clears
     * the outstanding flag.
     */
    public void redrawCompleted(ModelUpdatedEvent pTriggeringEvent) {
        aLastRedraw = System.currentTimeMillis();
        if (pTriggeringEvent == aUpdateEvent) {
            synchronized (aUpdateRedrawMutex) {
                aHasOutstandingRedraw = false;
            }
        }
    }

    class ProgressCounter implements Runnable {
        @Override
        public void run() {
            while (aIsRunning) {
                try {
                    Thread.sleep(PROGRESS_CHANGE_INTERVAL);
                } catch (InterruptedException vException) {
                    // An interrupt while still running is ignored and the loop continues with the
                    // next step.
                    if (!aIsRunning) {
                        return;
                    }
                }
                // Wraps before reaching the maximum, so the current value never equals
                // PROGRESS_MAX_VALUE.
                if (aProgress.getCurrent() + 1 >= PROGRESS_MAX_VALUE) {
                    aProgress.setCurrent(PROGRESS_MIN_VALUE);
                } else {
                    aProgress.setCurrent(aProgress.getCurrent() + 1);
                }
            }
        }
    }

    class ProgressUpdateNotifier implements Runnable {

        @Override
        public void run() {
            long vSleepTime = REDRAW_INTERVAL;
            while (aIsRunning) {
                try {
                    Thread.sleep(vSleepTime);
                } catch (InterruptedException vException) {
                    if (!aIsRunning) {
                        return;
                    }
                }
                // aLastRedraw starts at zero, so the first check after start() always counts as
                // due.
                long vTimeSinceLastRedraw = System.currentTimeMillis() - aLastRedraw;

                if (vTimeSinceLastRedraw >= REDRAW_INTERVAL) {

                    boolean vOkToNotify = false;
                    // Reset here but overwritten below in both branches.
                    vSleepTime = REDRAW_INTERVAL;
                    synchronized (aUpdateRedrawMutex) {
                        // At most one notification is outstanding; another is sent only after
                        // redrawCompleted() confirms the previous one.
                        if (!aHasOutstandingRedraw) {
                            aHasOutstandingRedraw = true;
                            vOkToNotify = true;
                        }
                    }

                    if (vOkToNotify) {
                        vSleepTime = REDRAW_INTERVAL;
                        // The listener is called on this background thread, outside the lock.
                        aUpdateListener.modelUpdated(aUpdateEvent);
                    } else {
                        // if last update was sent, but we did not get a redraw, slow down processing by a factor 2.
                        vSleepTime = Math.max(REDRAW_INTERVAL, vSleepTime) * 2;
                    }
                } else {
                    // sleep for the remaining time, until the next Redraw interval.
                    vSleepTime = Math.max(REDRAW_INTERVAL - vTimeSinceLastRedraw, 100);
                }
            }
        }
    }
}
