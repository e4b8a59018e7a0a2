/*
 * Implements OSDeviceService on top of a NativeLayerInterface and also receives its add and remove
 * callbacks. Queries call the native layer on the caller's thread; most of them keep only nodes
 * whose vendor is valid. Each callback with a valid vendor is queued on one of two blocking
 * deques. Each deque is drained by its own endlessly looping thread, started from the constructor,
 * which wraps the node in a DeviceNodeEvent and passes it to every registered listener. Adds and
 * removes travel on separate threads, so each kind keeps its own order, but there is no fixed
 * order between an add and a remove.
 */
package com.velnenor.cs.osdeviceservice.win32.x86;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osdeviceservice.api.DeviceChangeEventListener;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.api.USBLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Implementation of the OSDeviceService for X86 Windows platforms
 */
public final class OSDeviceServiceImpl implements OSDeviceService, NativeCallbackInterface 
{
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Added nodes waiting for the add consumer thread; the deque is created with no capacity, so
     * addLast does not block the native caller.
     */
    private LinkedBlockingDeque<DeviceNode> aAddEventQueue;
    
    private LinkedBlockingDeque<DeviceNode> aRemoveEventQueue;

    // Note! Using vector as it is synchronized
    private java.util.Vector<DeviceChangeEventListener> aDeviceChangeListenerList;
    
    /**
     * Source of every device query, either injected or a NativeLayerImpl built by the constructor.
     */
    private NativeLayerInterface aNativeLayerInterface;

    /**
     * Constructor
     * 
     * @param nativeLayerInterface
     */
    public OSDeviceServiceImpl( NativeLayerInterface nativeLayerInterface ) 
    {
        // Runs first so the queues, the listener list and both consumer threads exist before the
        // native layer can deliver a callback.
        init();

        if (nativeLayerInterface == null)
        {
            aNativeLayerInterface = new NativeLayerImpl();
            try 
            {
                // A failure here is logged rather than thrown, so construction still completes and
                // queries can still be made.
                aNativeLayerInterface.setCallbackInterface( this );
            }
            catch (Exception e) 
            {
                aLogger.error( "Exception when trying to setup OS device service", e );
            }
        }
        else
        {
            // The constructor does not register callbacks on an injected layer; whoever supplies
            // it wires callbacks if it wants events.
            aNativeLayerInterface = nativeLayerInterface;
        }
    }

    /**
     * Every instance starts two threads that loop forever, so each OSDeviceServiceImpl created
     * keeps two threads running.
     */
    private void init() 
    {
        aDeviceChangeListenerList = new Vector<DeviceChangeEventListener>();
        aAddEventQueue = new java.util.concurrent.LinkedBlockingDeque<DeviceNode>();
        aRemoveEventQueue = new java.util.concurrent.LinkedBlockingDeque<DeviceNode>();
        startAddEventQueueEater();
        startRemoveEventQueueEater();
    }

    /**********************************************************************************
     * Method declared in OSDeviceService
     * 
     * @throws IOException
     ********************************************************************************* */
    public java.util.List<DeviceNode> getConnectedDevices() throws java.io.IOException 
    {
        java.util.List<DeviceNode> usbDevices = aNativeLayerInterface.getDeviceNodeForConnectedDevices();
        List<DeviceNode> theReturn = new ArrayList<DeviceNode>( );
        // A null list from the native layer gives an empty result; nodes without a valid vendor,
        // such as the intermediate hubs described in NativeLayerInterface, are dropped.
        if( usbDevices != null )
        {
            for (DeviceNode deviceNode : usbDevices) 
            {
                if ( deviceNode.getVidPid().isValidVendor() ) 
                {
                    theReturn.add( deviceNode );
                }
            }
        }
        return theReturn;
    }

    /**********************************************************************************
     * Method declared in NativeCallbackInterface
     ********************************************************************************* */
    public void callbackDeviceAdded( DeviceNode deviceNode ) 
    {
        // Called on whatever thread the native layer uses; it only enqueues, so listener code
        // never runs on that thread.
        if ( deviceNode.getVidPid().isValidVendor() ) 
        {
            aAddEventQueue.addLast( deviceNode );
        }
    }

    /**********************************************************************************
     * Method declared in NativeCallbackInterface
     ********************************************************************************* */
    public void callbackDeviceRemoved( DeviceNode deviceNode ) 
    {
        // Same vendor filter and hand-off as for additions, but onto the remove queue.
        if ( deviceNode.getVidPid().isValidVendor() ) 
        {
            aRemoveEventQueue.addLast( deviceNode );
        }
    }
    
    /**********************************************************************************
     * Method declared in OSDeviceService
     ********************************************************************************* */
    public synchronized void addDeviceChangeEventListener( DeviceChangeEventListener deviceChangeEventListener ) 
    {
        // Duplicates are accepted, so a listener added twice is notified twice per event.
        aDeviceChangeListenerList.add( deviceChangeEventListener );
    }

    /**********************************************************************************
     * Method declared in OSDeviceService
     ********************************************************************************* */
    public synchronized void removeDeviceChangeEventListener( DeviceChangeEventListener deviceChangeEventListener ) 
    {
        // Vector.remove drops only the first matching entry, so a listener added twice still gets
        // events after one removal.
        aDeviceChangeListenerList.remove( deviceChangeEventListener );
    }

    /**********************************************************************************
     * Method declared in OSDeviceService
     * 
     * @throws IOException
     ********************************************************************************* */
    public USBLocation getUSBLocation( UniqueDeviceId staticUniqueDeviceId ) throws IllegalArgumentException, IOException 
    {
        String deviceInstanceId = staticUniqueDeviceId.getUniqueDeviceId();
        // Checked before any native call; a null staticUniqueDeviceId would already fail with
        // NullPointerException on the line above.
        if (deviceInstanceId == null || deviceInstanceId.length() == 0) 
        {
            throw new IllegalArgumentException("Empty or null device instance id not allowed:" + deviceInstanceId);
        }
        return aNativeLayerInterface.getUSBLocationForUniqueDeviceId( deviceInstanceId );
    }

    /**********************************************************************************
     * Method declared in OSDeviceService
     * 
     * The x86 library has no query of its own for this: the node that sits on the given port of
     * the given hub (or is the given device) carries the companion ports of its hub in its
     * location. Null when no such node has companions.
     ********************************************************************************* */
    public USBLocation getUSBCompanionLocation( UniqueDeviceId uniqueDeviceId, int portNumber )
    {
        String deviceInstanceId = uniqueDeviceId.getUniqueDeviceId();
        if (deviceInstanceId == null || deviceInstanceId.length() == 0) 
        {
            throw new IllegalArgumentException("Empty or null device instance id not allowed:" + deviceInstanceId);
        }
        // The id is trimmed and upper-cased before removeForbiddenCharacters, for example "
        // usb\vid_1 " becomes "USB\VID_1", so it can be compared with the hub device paths stored
        // in locations.
        String hubDevicePath = USBLocation.removeForbiddenCharacters( deviceInstanceId.trim().toUpperCase() );
        try
        {
            // Scans every node rather than only valid-vendor ones, so hub nodes take part in the
            // match.
            for (DeviceNode deviceNode : getAllDeviceNodes()) 
            {
                USBLocation location = deviceNode.getUSBLocation();
                // A node matches when it sits on portNumber, has at least one companion path, and
                // either its hub path equals the normalized id or the node itself is the given
                // device; the first match in native list order wins.
                if ( location != null && location.getUSBHubPortNumber() == portNumber
                        && !location.getUSBCompanionHubDevicePaths().isEmpty()
                        && ( hubDevicePath.equals( location.getUSBHubDevicePath() )
                                || uniqueDeviceId.equals( deviceNode.getUniqueDeviceId() ) ) )
                {
                    return location;
                }
            }
        }
        catch ( IOException e )
        {
            // A failed listing is logged and reported as null, the same result as finding no
            // match.
            aLogger.warn( "Could not list the connected devices to find a companion location", e );
        }
        return null;
    }

    /**********************************************************************************
     * Method declared in OSDeviceService
     * 
     * @throws IOException
     ********************************************************************************* */
    public int getConnectedYubiKeys() throws IOException
    {
        // Counts over all nodes, not just valid-vendor ones, and casts the long from count() to
        // int.
        return (int) getAllDeviceNodes().stream().filter( deviceNode -> deviceNode.getVidPid().isValidOTPYubiKey() ).count();
    }

    /**
     * All nodes the native layer lists, hubs and devices of any vendor; never null.
     */
    private List<DeviceNode> getAllDeviceNodes() throws IOException
    {
        List<DeviceNode> deviceNodes = aNativeLayerInterface.getDeviceNodeForConnectedDevices();
        // Null from the native layer becomes an empty list, so callers iterate without a null
        // check.
        return deviceNodes == null ? new ArrayList<DeviceNode>() : deviceNodes;
    }
    
    private void processDeviceAdded( DeviceNode deviceNode ) 
    {
        DeviceNodeEvent event = new DeviceNodeEvent( DeviceNodeEvent.EventType.DEVICE_ADDED, deviceNode );
        notifyDeviceChangeEventListeners( event );
    }

    private void processDeviceRemoved( DeviceNode deviceNode ) 
    {
        DeviceNodeEvent event = new DeviceNodeEvent( DeviceNodeEvent.EventType.DEVICE_REMOVED, deviceNode );
        notifyDeviceChangeEventListeners( event );
    }
    
    /**
     * Holds the same lock as adding and removing listeners, so the list cannot change during a
     * delivery; both consumer threads also serialize here, so one slow listener delays every
     * pending event.
     */
    private synchronized void notifyDeviceChangeEventListeners( DeviceNodeEvent event ) 
    {
        for (int i = 0; i < aDeviceChangeListenerList.size(); ++i) 
        {
            DeviceChangeEventListener listener = aDeviceChangeListenerList.get( i );
            // A runtime exception thrown here is logged, so the consumer thread and the other
            // listeners go on.
            try
            {
                listener.handleDeviceChange( event );
            }
            catch ( RuntimeException e )
            {
                aLogger.error( "Exception in device change event listener", e );
            }
        }
    }
    
    private void startAddEventQueueEater() 
    {
        // Set up a thread to eat all events in the add queue
        Thread eater = new Thread(() -> 
        {
            // takeFirst blocks until a node arrives; an interrupt is logged and the loop goes on,
            // so interrupting does not stop this thread.
            while ( true )
            {
                try
                {
                    // Listeners receive added nodes on this thread, one at a time and in the order
                    // they were queued.
                    processDeviceAdded( aAddEventQueue.takeFirst() );
                }
                catch ( InterruptedException e )
                {
                    aLogger.debug( "Ignoring interrupt when waiting to take from add event queue" );
                    aLogger.trace( e );
                }
            }
        },
        "DeviceAddedQueueConsumer" );
        
        eater.start();
    }
    
    private void startRemoveEventQueueEater() 
    {
        // Set up a thread to eat all events in the remove queue
        Thread eater = new Thread(() -> 
        {
            // Mirrors the add consumer for removals and runs independently of it.
            while ( true )
            {
                try
                {
                    processDeviceRemoved( aRemoveEventQueue.takeFirst() );
                }
                catch ( InterruptedException e )
                {
                    aLogger.debug( "Ignoring interrupt when waiting to take from remove event queue" );
                    aLogger.trace( e );
                }
            }
        },
        "DeviceRemovedQueueConsumer" );
        
        eater.start();
    }
    
    /**********************************************************************************
     * Method declared in OSDeviceService
     * 
     * @throws IOException
     ********************************************************************************* */
    public java.util.List<DeviceNode> getConnectedChildDevices( String parentDeviceId ) throws java.io.IOException
    {
        // Applies the same null handling and vendor filter as getConnectedDevices to the children
        // of parentDeviceId, which is passed on without a check.
        java.util.List<DeviceNode> usbDevices = aNativeLayerInterface.getDeviceNodeForConnectedChildDevices( parentDeviceId );
        List<DeviceNode> theReturn = new ArrayList<DeviceNode>( );
        if( usbDevices != null )
        {
            for (DeviceNode deviceNode : usbDevices) 
            {
                if ( deviceNode.getVidPid().isValidVendor() ) 
                {
                    theReturn.add( deviceNode );
                }
            }
        }
        return theReturn;
    }
}
