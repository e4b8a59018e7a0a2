/*
 * A lazily created singleton that takes asynchronous callback data and delivers it to registered
 * handlers on its own thread. handleCallback wraps a handle and byte array into an
 * AsyncCallbackData and puts it on a bounded queue. The worker thread started in the constructor
 * takes items one at a time, in arrival order, and offers each to every registered handler whose
 * match test accepts it. Registration, unregistration and dispatch all lock this instance.
 */
package com.velnenor.cs.device.io.diag.protocol.communication;

import com.velnenor.cs.device.io.diag.protocol.utils.AsyncCallbackData;
import com.velnenor.cs.device.io.diag.protocol.utils.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class DiagCallbackHandler {
    /**
     * Created on the first getInstance call; that call also starts the dispatch thread.
     */
    private static DiagCallbackHandler aInstance;
    private List<AsyncResponseHandler> aResponseHandlers;
    private QueueEaterThread aQueueEater;
    private ArrayBlockingQueue<AsyncCallbackData> aResponseDataQueue;

    public static DiagCallbackHandler getInstance() {
        if (aInstance == null) {
            aInstance = new DiagCallbackHandler();
        }
        return aInstance;
    }

    private DiagCallbackHandler() {
        super();
        this.aResponseHandlers = new ArrayList<AsyncResponseHandler>();
        // Holds at most 50 pending callbacks; once it is full, put blocks the calling thread until
        // the worker takes one.
        this.aResponseDataQueue = new ArrayBlockingQueue<AsyncCallbackData>(50);
        aQueueEater = new QueueEaterThread();
        aQueueEater.start();
    }

    public synchronized void registerResponseHandler(final AsyncResponseHandler handler) {
        this.aResponseHandlers.add(handler);
    }

    public synchronized void unregisterResponseHandler(final AsyncResponseHandler handler) {
        this.aResponseHandlers.remove(handler);
    }

    public void handleCallback(final int handle, final byte[] data) {
        AsyncCallbackData tCallbackData = new AsyncCallbackData();
        tCallbackData.setHandle(handle);
        tCallbackData.setData(data);

        try {
            aResponseDataQueue.put(tCallbackData);
        } catch (InterruptedException lIE) {
            lIE.printStackTrace();
        }
    }

    private class QueueEaterThread extends Thread {
        @Override
        public void run() {
            while (true) {
                AsyncCallbackData tCallbackData;
                try {
                    tCallbackData = aResponseDataQueue.take();

                    // Holding the same lock as register and unregister keeps the handler list from
                    // changing while it is iterated.
                    synchronized (DiagCallbackHandler.this) {
                        for (AsyncResponseHandler tHandler : aResponseHandlers) {
                            // One item may reach several handlers; if none match, it is discarded.
                            if (tHandler.matchesAsyncCallbackData(tCallbackData)) {
                                tHandler.handleAsyncCallbackData(tCallbackData);
                            }
                        }
                    }
                } catch (InterruptedException lIE) {
                    // An interrupt is printed and the loop keeps waiting for the next item.
                    lIE.printStackTrace();
                }
            }
        }

    }
}
