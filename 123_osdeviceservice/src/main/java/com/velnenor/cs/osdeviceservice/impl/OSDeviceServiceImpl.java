/*
 * Answers device queries by asking a native layer for connected device nodes and keeping only
 * those whose vendor/product ID passes a validity check, and delegates USB location lookups to
 * that layer. Native connect and disconnect callbacks only enqueue the node. Two consumer threads,
 * started during construction, take nodes from the add and remove queues in FIFO order and wrap
 * each one in a DeviceNodeEvent for the registered listeners. Dispatch and listener registration
 * share this object's monitor. Because the two queues have separate consumers, an add event and a
 * remove event have no guaranteed order relative to each other.
 */
package com.velnenor.cs.osdeviceservice.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osdeviceservice.api.DeviceChangeEventListener;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;
import com.velnenor.cs.osdeviceservice.api.NativeCallbackInterface;
import com.velnenor.cs.osdeviceservice.api.NativeLayerInterface;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.api.USBLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The central class for providing device information to the host application.
 * Callback mechanisms are made available to provide applications with information regarding
 * device connect and disconnect events.
 * <p>
 * The actual implementation of listening to connect and disconnect events, as well as
 * obtaining the unique device IDs of connected devices is delegated to NativeLayerImpl.
 *
 */
public final class OSDeviceServiceImpl implements OSDeviceService, NativeCallbackInterface
{
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Listeners in registration order; every read and change goes through a synchronized method of
     * this class.
     */
    private Vector<DeviceChangeEventListener> aDeviceChangeListenerList;
    private NativeLayerInterface aNativeLayerInterface;
    //Use a FIFO queue to ensure callback events are notified asynchronously and in a thread safe manner
    private LinkedBlockingDeque<DeviceNode> aAddEventQueue;
    private LinkedBlockingDeque<DeviceNode> aRemoveEventQueue;

    /**
     * A null argument selects NativeLayerImpl and registers this object for its callbacks; a
     * supplied layer is used as given and is not told about this object, so the caller must wire
     * its callbacks. init runs first so the queues and consumers exist before any callback can
     * arrive.
     */
    public OSDeviceServiceImpl(NativeLayerInterface pNativeLayerInterface)
    {
        init();
        if (pNativeLayerInterface == null)
        {
            aNativeLayerInterface = new NativeLayerImpl();
            try
            {
                // Only Exception is caught here, so construction still completes after a failed
                // registration, and the failure is only logged.
                aNativeLayerInterface.setCallbackInterface(this);
            }
            catch (Exception ex)
            {
                aLogger.error("Exception when trying to setup OS device service", ex);
            }
        } else
        {
            aNativeLayerInterface = pNativeLayerInterface;
        }
    }

    private void init()
    {
        aDeviceChangeListenerList = new Vector<>();
        aAddEventQueue = new LinkedBlockingDeque<>();
        aRemoveEventQueue = new LinkedBlockingDeque<>();
        startAddEventQueueEater();
        startRemoveEventQueueEater();
    }

    @Override
    public List<DeviceNode> getConnectedDevices() throws IOException
    {
        // A null result from the native layer is treated like an empty list.
        List<DeviceNode> vDeviceNodeList = aNativeLayerInterface.getDeviceNodeForConnectedDevices();
        List<DeviceNode> vValidDeviceNodes = new ArrayList<>();
        if (vDeviceNodeList != null)
        {   //Filter off non-valid VID PIDs
            for (DeviceNode vDeviceNode : vDeviceNodeList)
            {
                // Only isValidVendor is tested here, so a node that passes only isValidOTPYubiKey
                // is left out of this list.
                if(vDeviceNode.getVidPid().isValidVendor())
                {
                    vValidDeviceNodes.add(vDeviceNode);
                }
            }
            // Both branches return the same new list, which is empty when the native layer gave
            // null or no node passed.
            return vValidDeviceNodes;
        } else
        {
            return vValidDeviceNodes;
        }
    }
    
    @Override
    public int getConnectedYubiKeys() throws IOException
    {
        // Each call queries the native layer again; the list is built only for its size, counting
        // nodes that pass isValidOTPYubiKey.
        List<DeviceNode> vDeviceNodeList = aNativeLayerInterface.getDeviceNodeForConnectedDevices();
        List<DeviceNode> vValidYubiNodes = new ArrayList<>();
        if (vDeviceNodeList != null)
        {
            //Filter off non-valid VID PIDs
            for (DeviceNode vDeviceNode : vDeviceNodeList)
            {
                if(vDeviceNode.getVidPid().isValidOTPYubiKey())
                {
                    vValidYubiNodes.add(vDeviceNode);
                }
            }
        }
        return vValidYubiNodes.size();
    }

    @Override
    public void callbackDeviceAdded(DeviceNode pDeviceNode)
    {
        // Either check admits the node, so a key that passes only the YubiKey check still raises
        // events even though getConnectedDevices omits it.
        if(pDeviceNode.getVidPid().isValidVendor() || pDeviceNode.getVidPid().isValidOTPYubiKey())
        {
            // The deque is unbounded, so addLast does not block the native caller; delivery
            // happens later on the consumer thread.
            aAddEventQueue.addLast(pDeviceNode);
        }
    }

    @Override
    public void callbackDeviceRemoved(DeviceNode pDeviceNode)
    {
        if(pDeviceNode.getVidPid().isValidVendor() || pDeviceNode.getVidPid().isValidOTPYubiKey())
        {
            aRemoveEventQueue.addLast(pDeviceNode);
        }
    }

    @Override
    public synchronized void addDeviceChangeEventListener(DeviceChangeEventListener pListener)
    {
        // The Vector keeps duplicates, so a listener added twice receives each event twice until
        // it is removed twice.
        aDeviceChangeListenerList.add(pListener);
    }

    @Override
    public synchronized void removeDeviceChangeEventListener(DeviceChangeEventListener pListener)
    {
        aDeviceChangeListenerList.remove(pListener);
    }

    @Override
    public USBLocation getUSBCompanionLocation(UniqueDeviceId pUniqueDeviceId, int pPort)
    {
        // A null pUniqueDeviceId fails here with NullPointerException before the emptiness check.
        String vUniqueIdString = pUniqueDeviceId.getUniqueDeviceId();
        if(vUniqueIdString == null || vUniqueIdString.length() == 0)
        {
        throw new IllegalArgumentException("Empty or null device instance id not allowed:" + vUniqueIdString);
        } else
        {
            // The int port is widened to the native method's long component type, for example port
            // 3 becomes 3L.
            return aNativeLayerInterface.getUSBCompanionLocation(vUniqueIdString, pPort);
        }
    }

    @Override
    public USBLocation getUSBLocation(UniqueDeviceId pUniqueDeviceId) throws IllegalArgumentException, IOException
    {
        // An id of "" or null is rejected with IllegalArgumentException before the native layer is
        // asked.
        String vUniqueIdString = pUniqueDeviceId.getUniqueDeviceId();
        if(vUniqueIdString == null || vUniqueIdString.length() == 0)
        {
        throw new IllegalArgumentException("Empty or null device instance id not allowed:" + vUniqueIdString);
        } else
        {
            return aNativeLayerInterface.getUSBLocationForUniqueDeviceId(vUniqueIdString);
        }
    }

    private void processDeviceAdded(DeviceNode pDeviceNode)
    {
        DeviceNodeEvent vEvent = new DeviceNodeEvent(DeviceNodeEvent.EventType.DEVICE_ADDED, pDeviceNode);
        notifyDeviceChangeEventListeners(vEvent);
    }

    private void processDeviceRemoved(DeviceNode pDeviceNode)
    {
        DeviceNodeEvent vEvent = new DeviceNodeEvent(DeviceNodeEvent.EventType.DEVICE_REMOVED, pDeviceNode);
        notifyDeviceChangeEventListeners(vEvent);
    }

    /**
     * Runs on a consumer thread while holding the monitor, so a slow listener also delays the
     * other queue's delivery and any add or remove of a listener. The size is read again on each
     * pass, so a listener added during dispatch also receives the current event.
     */
    private synchronized void notifyDeviceChangeEventListeners(DeviceNodeEvent pEvent)
    {
        for (int vI = 0; vI < aDeviceChangeListenerList.size(); vI++)
        {
            aDeviceChangeListenerList.get(vI).handleDeviceChange(pEvent);
        }
    }

    private void startAddEventQueueEater()
    {
        Thread vQueueThread = new Thread(() ->
        {
            while (true)
            {
                try
                {
                    // Blocks until the native callback enqueues a node.
                    DeviceNode vDeviceNode = aAddEventQueue.takeFirst();
                    processDeviceAdded(vDeviceNode);
                } catch (InterruptedException pEx)
                {
                    aLogger.debug("Ignoring interrupt when waiting to take from add event queue");
                    aLogger.trace(pEx);
                } catch (RuntimeException pEx)
                {
                    aLogger.error("Exception from listener when handling device added event", pEx);
                }
            }
        }, "DeviceAddedQueueConsumer");
        vQueueThread.start();
    }

    private void startRemoveEventQueueEater()
    {
        // A RuntimeException thrown by a listener is logged, and this consumer thread keeps
        // delivering later removal events.
        Thread vQueueThread = new Thread(() ->
        {
            while (true)
            {
                try
                {
                    // Removal events are consumed here independently of the add consumer above.
                    DeviceNode vDeviceNode = aRemoveEventQueue.takeFirst();
                    processDeviceRemoved(vDeviceNode);
                } catch (InterruptedException pEx)
                {
                    aLogger.debug("Ignoring interrupt when waiting to take from remove event queue");
                    aLogger.trace(pEx);
                } catch (RuntimeException pEx)
                {
                    aLogger.error("Exception from listener when handling device removed event", pEx);
                }
            }
        }, "DeviceRemovedQueueConsumer");
        // Started from the constructor, so this consumer is running before any native callback is
        // registered.
        vQueueThread.start();
    }

}
