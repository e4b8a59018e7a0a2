package com.velnenor.cs.device.io.diag.protocol.api;

import com.velnenor.cs.device.io.diag.protocol.utils.AsyncCallbackData;
import com.velnenor.cs.device.io.diag.protocol.utils.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * This is the callback handler that will handle all callbacks from the native
 * DIAG library. It is "single threaded" in the sense that it will always deliver
 * messages in the same order as they receive them. But to prevent blocking the
 * native thread a queue is used internally.
 *
 */
public class DiagCallbackHandler
{
    /**
     * Lazily created without synchronization, so two threads calling getInstance at the same time
     * could each build one and start two queue threads.
     */
    private static DiagCallbackHandler aInstance;

    private List<AsyncResponseHandler> aResponseHandlers = new ArrayList<AsyncResponseHandler>();

    private QueueEaterThread aQueueEater;

    /**
     * Capacity 50: once 50 callbacks are waiting, put blocks the calling native thread until the
     * eater thread takes one.
     */
    private ArrayBlockingQueue<AsyncCallbackData> aResponseDataQueue = new ArrayBlockingQueue<AsyncCallbackData>(
            50);

    /**
     * Returns the callback handler, creating it on first use.
     *
     * @return An instance of the callback handler
     */
    public static DiagCallbackHandler getInstance()
    {
        if (aInstance == null)
        {
            aInstance = new DiagCallbackHandler();
        }
        return aInstance;
    }

    private DiagCallbackHandler()
    {
        // Started from the constructor, so delivery begins as soon as the singleton exists; the
        // thread loops forever and is never stopped.
        aQueueEater = new QueueEaterThread();
        aQueueEater.start();
    }

    public synchronized void registerResponseHandler(AsyncResponseHandler handler)
    {
        aResponseHandlers.add(handler);
    }

    public synchronized void unregisterResponseHandler(AsyncResponseHandler handler)
    {
        aResponseHandlers.remove(handler);
    }

    /**
     * This method is called from the native code and must return within
     * reasonable time, therefore an ArrayBlockingQueue is used.
     *
     * @param handle
     *            The handle of the device that caused the callback.
     * @param data
     *            The data associated with the callback.
     */
    public void handleCallback(int handle, byte data[])
    {
        AsyncCallbackData callbackData = new AsyncCallbackData();
        callbackData.setHandle(handle);
        callbackData.setData(data);

        try
        {
            // An interrupt while waiting for space drops this callback without notice.
            aResponseDataQueue.put(callbackData);
        }
        catch (InterruptedException e)
        {

        }
    }

    private class QueueEaterThread extends Thread
    {
        @Override
        public void run()
        {
            setName("DiagCallbackHandler");
            while (true)
            {
                try
                {
                    AsyncCallbackData data = aResponseDataQueue.take();
                    // Holding the handler lock keeps register and unregister from changing the
                    // list during iteration, but a slow handler delays every later callback.
                    synchronized (DiagCallbackHandler.this)
                    {
                        for (AsyncResponseHandler handler : aResponseHandlers)
                        {
                            // Every matching handler receives the same packet; handlers equal by
                            // handle and subcommand can be registered twice, since the list allows
                            // duplicates.
                            if (handler.matchesAsyncCallbackData(data))
                            {
                                handler.handleAsyncCallbackData(data);

                            }

                        }
                    }
                }
                catch (InterruptedException e)
                {

                }
            }
        }
    }

}
