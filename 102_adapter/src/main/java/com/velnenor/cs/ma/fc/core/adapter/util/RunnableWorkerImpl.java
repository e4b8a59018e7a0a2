package com.velnenor.cs.ma.fc.core.adapter.util;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Implements offloading of work that is executed serially in a separate thread.
 */
public class RunnableWorkerImpl implements RunnableWorker {

    private static final long JOIN_TIMEOUT = 5000;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final LinkedBlockingDeque<Runnable> aWorkQueue = new LinkedBlockingDeque<>();
    private Thread aWorkThread;
    private boolean aRun;

    @Override
    public synchronized void submitWork(final Runnable pRunnable) {
        aWorkQueue.addLast(pRunnable);
    }

    public synchronized void startWorking() {
        aRun = true;
        final CountDownLatch vStartSignal = new CountDownLatch(1);

        aWorkThread = new Thread(() -> {
            vStartSignal.countDown();
            try {
                // aRun is not volatile, so stop relies on the interrupt below rather than this
                // flag to end a blocked takeFirst.
                while (aRun) {
                    // Blocks while the queue is empty.
                    final Runnable vRunnable = aWorkQueue.takeFirst();
                    try {
                        vRunnable.run();
                    } catch (final RuntimeException pRuntimeExc) {
                        aLogger.error(CoreAdapterErrorCodes.EC_B5_04F, "Got exception from listener:"
                                + pRuntimeExc.getMessage(), pRuntimeExc);
                    }
                }
            } catch (final InterruptedException pInterruptedExc) {
                // Just exit the while loop, the user of this instance wants us to stop
                aRun = false;
            } catch (final Throwable pThrowable) {
                // Any error from a task that is not a runtime exception ends the loop, so the
                // worker stops processing and later submitted work stays queued.
                aLogger.error(CoreAdapterErrorCodes.EC_B5_04F, "Got exception from listener:"
                        + pThrowable.getMessage(), pThrowable);
            }
        }, "SerialRunnableWorkerThread");

        aWorkThread.setDaemon(true);
        aWorkThread.start();

        try {
            // Waits only until the thread has begun running, not until any work is done.
            vStartSignal.await();
        } catch (final InterruptedException pExc) {
            // Someone is interrupting our start procedure, there is nothing we can do about it
        }
    }

    public synchronized void stop() {
        if (aWorkThread != null) {
            aRun = false;
            aWorkThread.interrupt();
            try {
                // Waits at most JOIN_TIMEOUT (5000 ms); a task that ignores interruption can
                // outlive this call.
                aWorkThread.join(JOIN_TIMEOUT);
                if (aWorkThread.isAlive()) {
                    aLogger.warn("Work thread is still alive after trying to wait for it,"
                            + " continuing with shutdown anyway");
                }
            } catch (final InterruptedException pInterruptedExc) {
                // Someone is interrupting our stop procedure; continue with the shutdown anyway
            }
        }
    }
}
